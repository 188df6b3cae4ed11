/*
 * Lets a screen get a local image file either from the camera or from the gallery, chosen in a
 * two-item dialog. take() and pick() start the external activity with their own request codes.
 * onActivityResult turns the result into a path held in currentFilePath, which is saved and
 * restored when the fragment is recreated. handleFile sends files above FILE_MAX bytes through a
 * background scale and passes smaller ones straight on. Either way the final path reaches
 * getResultImage, which subclasses override.
 */
package bbs.actoys.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import bbs.actoys.android.R;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.BitmapUtil;

import java.io.File;
import java.util.Calendar;

public class BasePickImageFragment extends BaseFragment {

    /**
     * Size threshold in bytes, compared with File.length(); the two request codes let
     * onActivityResult tell the results apart.
     */
    private static final long FILE_MAX = 1363148;
    private static final int REQUEST_PICK_PICTURE = 6485;
    private static final int REQUEST_TAKE_PICTURE = 6486;
    /**
     * Built once when the class loads, from the external storage directory.
     */
    private static final String CAPTURE_PATH = Environment.getExternalStorageDirectory() + File.separator + "DCIM"
            + File.separator + "Camera";

    private String currentFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The capture path outlives the fragment when the app is stopped while the camera is open.
        if (savedInstanceState != null) {
            currentFilePath = savedInstanceState.getString("current file path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("current file path", currentFilePath);
    }

    protected void showPickerOrTakeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(R.array.image_type, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Item order comes from R.array.image_type: index 0 starts the camera and index 1
                // the gallery.
                if (which == 0) {
                    take();
                } else if (which == 1) {
                    pick();
                }
            }
        });
        builder.create().show();
    }

    private void take() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        long date = Calendar.getInstance().getTimeInMillis();
        // Named by the current time in milliseconds, so 123456789 gives
        // CAPTURE_PATH/123456789.jpg. The path is stored before the launch so that it is still
        // known when the result comes back.
        currentFilePath = CAPTURE_PATH + File.separator + date + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(currentFilePath)));
        // When no app handles the intent the launch throws, and the exception is only logged, so
        // the choice has no further effect.
        try {
            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pick() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PICK_PICTURE) {
            if (resultCode == Activity.RESULT_OK && getActivity() != null && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    // The gallery URI is turned into a filesystem path by reading the Media.DATA
                    // column of the first row. An empty cursor or a missing column (index -1) ends
                    // without any callback.
                    if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(Media.DATA);
                        if (columnIndex > -1) {
                            currentFilePath = cursor.getString(columnIndex);
                            File file = new File(currentFilePath);
                            if (file.exists()) {
                                handleFile(currentFilePath);
                            }
                        }
                    }
                    // Closed whenever the query returned a cursor, including when no usable file
                    // was found.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else if (requestCode == REQUEST_TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // currentFilePath holds the value set in take(), kept in the saved state; the camera
                // writes the file there, and nothing happens when it does not exist.
                File file = new File(currentFilePath);
                if (file.exists()) {
                    handleFile(currentFilePath);
                }
            }
        }
    }

    private void handleFile(String imagePath) {
        File file = new File(imagePath);
        // A missing file would report length 0, but both callers check that it exists first.
        if (file.length() > FILE_MAX) {
            scaleFile(imagePath);
        } else {
            getResultImage(imagePath);
        }
    }

    /**
     * Empty hook; subclasses override it to receive the final image path.
     */
    protected void getResultImage(String imagePath) {
    }

    private void scaleFile(final String imagePath) {
        AppUtils.toastShort(getActivity(), R.string.scale_image_doing);

        // Scaling runs off the UI thread, and onPostExecute runs back on it, where either the
        // result path or an error toast is delivered.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return BitmapUtil.scaleFile(imagePath, 1200);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // An empty result from BitmapUtil.scaleFile counts as failure, and getResultImage
                // is not called.
                if (AppUtils.isEmpty(result)) {
                    AppUtils.toastShort(getActivity(), R.string.scale_image_error);
                } else {
                    getResultImage(result);
                }
            }

        }.execute();
    }

}
