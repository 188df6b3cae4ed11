/*
 * Holds the images chosen for a new post and shows them in a horizontal RecyclerView, followed by
 * one add button. There are images.size() + 1 positions: every position before the last binds an
 * image from images, and the last binds the add button. Adding and deleting are driven from
 * outside through NewPostImageListener, which reports add taps and the position of a delete tap;
 * the owner then calls addImage or deleteImage to change the list.
 */
package bbs.actoys.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bbs.actoys.android.R;
import bbs.actoys.android.model.PostContent;
import bbs.actoys.android.model.User;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.BitmapUtil;
import bbs.actoys.android.utils.LocalDataBuffer;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 发帖图片横向列表，末尾为添加按钮
 */
public class NewPostImageAdapter extends RecyclerView.Adapter {

    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates the add layout for any
     * type other than TYPE_IMAGE.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_ADD = 2;

    private LayoutInflater inflater;
    private NewPostImageListener imageListener;
    private ArrayList<PostContent> images = new ArrayList<>();

    public void setImageListener(NewPostImageListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * Returns the live list rather than a copy, so any change the caller makes affects what the
     * adapter shows.
     */
    public ArrayList<PostContent> getImages() {
        return images;
    }

    /**
     * Adds the image only when LocalDataBuffer holds a user; otherwise the image is dropped
     * without notice. Unlike deleteImage, this does not notify the RecyclerView, so the caller has
     * to refresh the list after adding.
     */
    public void addImage(PostContent image) {
        User user = LocalDataBuffer.getInstance().getUser();
        if (user != null) {
            images.add(image);
        }
    }

    public void clear() {
        images.clear();
    }

    /**
     * Removes the image at position and redraws every item, which also rebinds each delete button
     * with its new position; for example, after deleting index 0 of 3, the former index 1 binds as
     * 0.
     */
    public void deleteImage(int position) {
        images.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view;
        RecyclerView.ViewHolder holder;
        if (type == TYPE_IMAGE) {
            view = inflater.inflate(R.layout.layout_new_post_image_item, viewGroup, false);
            holder = new ImageHolder(view);
        } else {
            view = inflater.inflate(R.layout.layout_new_post_image_add_item, viewGroup, false);
            holder = new AddImageHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // With 3 images, getItemCount is 4, so position 3 is the add button and positions 0 to 2
        // are images. This matches getItemViewType, so each cast fits the holder created for that
        // type.
        if (i == getItemCount() - 1) {
            AddImageHolder addImageHolder = (AddImageHolder)holder;
            refreshAddImage(addImageHolder);
        } else {
            ImageHolder imageHolder = (ImageHolder)holder;
            refreshImage(imageHolder, i);
        }
    }

    private void refreshAddImage(AddImageHolder holder) {
        holder.addBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageListener != null) {
                    imageListener.onAdd();
                }
            }
        });
    }

    private void refreshImage(ImageHolder holder, final int position) {
        PostContent image = images.get(position);
        if (!AppUtils.isEmpty(image.getImagePath())) {
            // A local file is decoded through BitmapUtil with 200 by 200 as the size arguments; an
            // image with no local path is loaded from its URL instead.
            holder.image.setImageBitmap(BitmapUtil.resizeBitmapFromFile(image.getImagePath(), 200, 200));
        } else {
            ImageLoader.getInstance().displayImage(image.getUrl(), holder.image);
        }
        holder.deleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageListener != null) {
                    // Reports the position captured at bind time; deleteImage's full redraw keeps
                    // that position current after removals.
                    imageListener.onDelete(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is one more than the number of images, so an empty list still shows the add
        // button.
        return images == null ? 1 : images.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? TYPE_ADD : TYPE_IMAGE;
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image, deleteBt;
        public ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.new_post_image);
            deleteBt = (ImageView)itemView.findViewById(R.id.new_post_image_delete);
        }
    }

    class AddImageHolder extends RecyclerView.ViewHolder {
        ImageView addBt;
        public AddImageHolder(View itemView) {
            super(itemView);
            addBt = (ImageView)itemView.findViewById(R.id.new_post_image_add);
        }
    }

    public interface NewPostImageListener {
        void onAdd();
        void onDelete(int position);
    }
}
