/*
 * Sends the text the user typed to the server as feedback, together with the app version string.
 * The header send button is routed through this fragment's onClick, which calls feedBack. Blank
 * input only shows the hint as an error. Otherwise one request at a time runs under the inherited
 * isProcess flag, with a loading dialog until a callback ends it.
 */
package bbs.actoys.android.fragment.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.api.request.global.FeedbackRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.global.FeedBackResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.User;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

public class FeedBackFragment extends BaseFragment
{
    private EditText contentEt;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        View view =
            inflater.inflate(R.layout.fragment_feedback, container, false);
        // The fragment itself is the click listener, so presses reach onClick below.
        TextView sendTv = (TextView) view.findViewById(R.id.header_feedback_send);
        sendTv.setOnClickListener(this);
        contentEt = (EditText) view.findViewById(R.id.feedback_fragment_content);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.setTitle(R.string.feedback_fragment_title);
    }
    
    @Override
    public void onClick(View v)
    {
        // The base class sees the click first; only the send button is handled here.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.header_feedback_send:
                feedBack();
                break;
        }
    }
    
    private void feedBack()
    {
        // Surrounding whitespace is trimmed, so input of only spaces counts as empty.
        String content = contentEt.getText().toString().trim();
        if (AppUtils.isEmpty(content))
        {
            handleUiError(R.string.feedback_fragment_hint);
        }
        else
        {
            User user = LocalDataBuffer.getInstance().getUser();
            // With no signed-in user, or while an earlier send is still pending, the tap does
            // nothing.
            if (user != null && !isProcess)
            {
                isProcess = true;
                showLoadingDialog(null);
                // The request carries the user's token, the trimmed text and the app version read
                // from string resources.
                FeedbackRequest request = new FeedbackRequest(user.getToken(),
                    content,
                    getString(R.string.app_version));
                request.start(new APIResponseHandler<FeedBackResponse>() {
                    
                    @Override
                    public void handleError(String errorCode, String errorMessage)
                    {
                        // Both callbacks clear isProcess and the dialog first, so the button works
                        // again after any outcome.
                        isProcess = false;
                        dismissLoadingDialog();
                        if (getActivity() != null)
                        {
                            handleApiError(errorCode, errorMessage);
                        }
                    }
                    
                    @Override
                    public void handleResponse(FeedBackResponse response)
                    {
                        isProcess = false;
                        dismissLoadingDialog();
                        // A response that does not report success gives no toast and no error
                        // message, and the typed text stays in the field either way.
                        if (getActivity() != null && response.isSuccess())
                        {
                            AppUtils.toastLong(getActivity(),
                                R.string.feedback_fragment_send_success);
                        }
                    }
                });
            }
        }
    }
    
}
