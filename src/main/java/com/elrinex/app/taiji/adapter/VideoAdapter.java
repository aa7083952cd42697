/*
 * Binds Video items into list rows showing a thumbnail, a name and a description, reusing rows
 * through a ViewHolder kept in the view tag. A private helper can also pull one frame from a video
 * URI with MediaMetadataRetriever, falling back to a bundled image when no frame is found.
 */
package com.elrinex.app.taiji.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Video;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;

import java.util.List;

public class VideoAdapter extends RefreshAdapter<Video> {
    public VideoAdapter(Context context, List<Video> dataList) {
        super(context, dataList);
    }

    final class ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView descriptionView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating against the parent without attaching applies the root's layout params from
            // the list, and the list then attaches the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_video, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.simple_drawee_view);
            holder.nameView = (TextView) convertView.findViewById(R.id.title_tv);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.description_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Video item = mDataList.get(position);
        if (item != null) {
            // An unusable thumb URL leaves the image as it was, so a recycled row keeps its
            // previous thumbnail.
            if (StringUtil.isRealUrl(item.getThumb())) {
                holder.imageView.setImageURI(Uri.parse(item.getThumb()));
            }
            holder.nameView.setText(item.getName());
            holder.descriptionView.setText(item.getDescription());
        }
        return convertView;
    }

    /**
     * msecTime is in milliseconds and is multiplied by 1000 because getFrameAtTime takes
     * microseconds; for example, 2000 ms becomes 2,000,000. When no frame comes back, the default
     * add-image bitmap is returned, while a RuntimeException from the retriever is logged and null
     * is returned.
     */
    private Bitmap getThumbnail(Context context, long msecTime, Uri uri) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            bitmap = retriever.getFrameAtTime(msecTime * 1000);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_add_image_default);
            }
        } catch (RuntimeException e) {
            Log.d("SecVideoWidgetProvider", "getThumbnail localRuntimeException");
        }
        return bitmap;
    }


}
