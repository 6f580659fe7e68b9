/*
 * RequestManager subclass produced by the generated module's factory. It intercepts
 * setRequestOptions so the stored options are always an ImageRequestOptions.
 */
package games.jamba.sdk.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app's RequestManager, handed out by Glide.with(...); its request options are always
 * ImageRequestOptions.
 */
public class GlideRequestBuilder extends RequestManager {

    public GlideRequestBuilder(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected synchronized void setRequestOptions(RequestOptions toSet) {
        if (toSet instanceof ImageRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            // Other options are applied onto a new ImageRequestOptions, which keeps their settings
            // while changing the class.
            super.setRequestOptions(new ImageRequestOptions().apply(toSet));
        }
    }
}
