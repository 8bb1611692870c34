/*
 * Stand-in for the album library that the camera module calls (a modified build that no registry
 * serves): a plain list of the device's images and videos to tick, a description and a done button.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

/**
 * Queries the shared media store for images and videos, newest first, and lists their names as
 * checkable rows. The done button returns the ticked items in list order, along with the
 * description text. It returns at most the intent's maxCount items (9 if none is given), so ticks
 * past that count are left out.
 */
public class AlbumActivity extends Activity {
    static final String EXTRA_MAX_COUNT = "maxCount";

    private final ArrayList<Photo> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE};
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)",
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                photos.add(new Photo(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (Photo photo : photos) {
            names.add(photo.name);
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        EditText illustrate = new EditText(this);
        Button done = new Button(this);
        done.setText("完成");
        int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        done.setOnClickListener(v -> {
            ArrayList<Photo> picked = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < photos.size() && picked.size() < maxCount; i++) {
                if (checked.get(i)) {
                    picked.add(photos.get(i));
                }
            }
            setResult(RESULT_OK, new Intent()
                    .putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, picked)
                    .putExtra(EasyPhotos.RESULT_ILLUSTRATE, illustrate.getText().toString()));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(illustrate);
        root.addView(done);
        setContentView(root);
    }
}
