/*
 * Builds and shows a photo popup entirely in the constructor, so callers only create it. The
 * constructor inflates the layout as the content, finds the image, loading and popupRoot views,
 * and makes the window focusable and outside-touchable. It then fills the image from the bitmap or
 * from Glide and finally shows the window centred over the anchor's window. The layout must
 * contain the ids image, loading and popupRoot.
 */
package com.pellerel.spintoearn.Custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pellerel.spintoearn.R;

/**
 * Full-screen popup with one photo: the given bitmap, or else the image at the URL loaded by
 * Glide while a progress bar spins. Constructing it shows it over the anchor; a tap closes it.
 */
public class PhotoFullPopupWindow extends PopupWindow {
    View view;
    ImageView photoView;
    ProgressBar loading;

    public PhotoFullPopupWindow(Context ctx, int layout, View v, String imageUrl, Bitmap bitmap) {
        // The layout is inflated with no parent because the popup is not attached to anything yet;
        // the window is sized to fill the screen in both directions.
        super(((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view = getContentView();
        photoView = view.findViewById(R.id.image);
        loading = view.findViewById(R.id.loading);
        // Being focusable lets the back key dismiss the popup, and touches outside it dismiss it
        // too.
        setOutsideTouchable(true);
        setFocusable(true);
        // A tap on the root layout closes the popup.
        view.findViewById(R.id.popupRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A non-null bitmap wins and imageUrl is then ignored; the spinner is hidden at once
        // because there is nothing to wait for.
        if (bitmap != null) {
            loading.setVisibility(View.GONE);
            photoView.setImageBitmap(bitmap);
        } else {
            loading.setVisibility(View.VISIBLE);
            // Both callbacks only hide the spinner and return false, so Glide still goes on to put
            // the image, or its failure drawable, into photoView.
            Glide.with(ctx).load(imageUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    loading.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    loading.setVisibility(View.GONE);
                    return false;
                }
            }).into(photoView);
        }
        // Shown last, once the content is ready; v only supplies the window to attach to, and the
        // zero offsets keep the popup centred.
        showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
