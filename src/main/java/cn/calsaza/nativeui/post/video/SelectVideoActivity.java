/*
 * Queries the MediaStore for each external video's path and duration and builds one text label per
 * video, in the same order. A tap returns the Album at the tapped position as the result and
 * closes the screen. Callers start it through open and match the reply by REQUEST_CODE.
 */
package cn.calsaza.nativeui.post.video;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.calsaza.R;
import cn.calsaza.nativeui.HNBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's videos (MediaStore), newest first, and returns the picked one as an Album
 * under EXTRA_SELECT_VIDEO.
 */
public class SelectVideoActivity extends HNBaseActivity {
    public static final String EXTRA_SELECT_VIDEO = "cn.calsaza.nativeui.post.video.selectVideo";
    public static final int REQUEST_CODE = 109;

    public static void open(Activity activity) {
        activity.startActivityForResult(new Intent(activity, SelectVideoActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);

        List<Album> videos = queryVideos();
        List<String> labels = new ArrayList<>();
        for (Album video : videos) {
            // Seconds are truncated, not rounded: a duration of 61900 ms shows as 61.
            labels.add(getString(R.string.format_post_video,
                    new File(video.getPath()).getName(), (int) (video.getVideoDuration() / 1000)));
        }
        ListView listView = findViewById(R.id.lv_select_video);
        // With no videos the adapter is empty, and this view is shown instead of the list.
        listView.setEmptyView(findViewById(R.id.tv_select_video_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECT_VIDEO, videos.get(position)));
            finish();
        });
    }

    private List<Album> queryVideos() {
        List<Album> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        // try-with-resources closes the cursor. A null cursor is skipped both at close and by the
        // loop check, which leaves an empty list.
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Columns are read by index in projection order: 0 is the path and 1 the duration
                // in milliseconds.
                videos.add(new Album(cursor.getString(0), cursor.getLong(1)));
            }
        }
        return videos;
    }
}
