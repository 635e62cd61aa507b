/*
 * Builds Intents that open ImagePagerActivity from image ids turned into full-size URLs through
 * ImageHubService, from ready URLs, or from local paths. The extra keys and values set here are
 * the ones ImagePagerActivity reads in onCreate, so both sides must change together.
 */
package com.obrevan.shiju.album;

import android.common.Guid;
import android.content.Context;
import android.content.Intent;

import com.obrevan.shiju.imagehub.ImageHubService;
import com.obrevan.shiju.imagehub.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CollaborationIntentCenter {

    public static Intent createImagePagerIntent(Context srcContext, List<String> imageIds, ImageHubService service, int position) {

        ArrayList<String> photoUrls = new ArrayList<String> ();

        // URLs keep the order of the ids, so position indexes the same image in the pager.
        for (String id : imageIds) {
            // Each id string is parsed into a Guid, and the URL asks for the MAXSIZE scale in jpg
            // form.
            String url = service.getImageUrl(Guid.parse(id), ImageScaleType.MAXSIZE, 1, 1, "jpg" );
            photoUrls.add(url);
        }

        Intent intent = new Intent(srcContext, ImagePagerActivity.class);
        intent.putExtra("imageUrlList", photoUrls);
        intent.putExtra("displayPosition", position);

        return intent;
    }

    public static Intent createImagePagerIntentViaUrls(Context srcContext,
                                                       ArrayList<String> imageUrls, int position) {


        Intent intent = new Intent(srcContext, ImagePagerActivity.class);
        intent.putExtra("imageUrlList", imageUrls);
        intent.putExtra("displayPosition", position);
        // Puts the pager in attachment mode, which turns the delete flag and the indicator off and
        // makes taps call the header toggle instead of closing.
        intent.putExtra("FromAttachmentList",true);

        return intent;
    }

    public static Intent createImageAndTextPagerIntent(Context srcContext, List<Guid> imageIds, ImageHubService service, int position) {

        ArrayList<String> photoUrls = new ArrayList<String> ();

        for (Guid id : imageIds) {
            String url = service.getImageUrl(id, ImageScaleType.MAXSIZE, 1, 1, "jpg" );
            photoUrls.add(url);
        }

        Intent intent = new Intent(srcContext, ImagePagerActivity.class);
        intent.putExtra("imageUrlList", photoUrls);
        intent.putExtra("displayPosition", position);
        // Type 1 shows the bottom bar in place of the indicator and updates the set-main button as
        // pages change.
        intent.putExtra("type",1);

        return intent;
    }

    public static Intent createImagePagerIntent(Context srcContext,
                                                ArrayList<String> imagePathList, int position) {

        Intent intent = new Intent(srcContext, ImagePagerActivity.class);
        // Path lists go to the path adapter; the activity uses them only when no URL list is
        // present.
        intent.putExtra("imagePathList", imagePathList);
        intent.putExtra("displayPosition", position);

        return intent;
    }

    public static Intent createImagePagerIntent(Context srcContext,
                                                ArrayList<String> imagePathList, int position, boolean isDeleteButtonVisibility) {

        Intent intent = new Intent(srcContext, ImagePagerActivity.class);
        intent.putExtra("imagePathList", imagePathList);
        intent.putExtra("displayPosition", position);
        // Without this extra the activity treats the delete button as visible.
        intent.putExtra("isDeleteButtonVisibility", isDeleteButtonVisibility);

        return intent;
    }

}
