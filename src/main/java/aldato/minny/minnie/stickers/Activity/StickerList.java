/*
 * Builds one flat list of sticker file paths from the folders the intent selects, then gives it to
 * a grid adapter. The tap handler looks up the path in this list by the bound position. The finish
 * receiver is registered in onCreate and unregistered in onDestroy, and these two calls must stay
 * paired.
 */
package aldato.minny.minnie.stickers.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AdConfig;
import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.adapter.PathAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of the stickers under AdConfig.storagePath in the folders Edit_photo names ("c1".."c20" or
 * "sticker_type" "kid"). A tap opens StikerEdit; StikerEdit's "ACTION_LIST" closes the list.
 */
public class StickerList extends AppCompatActivity {
    /**
     * Absolute paths in grid order: the folders in the order they were collected, then the files
     * sorted by path inside each folder.
     */
    private final ArrayList<String> stickers = new ArrayList<>();
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other value of "FINISHLIST", or no value, leaves the screen open.
            if ("FINISH".equals(intent.getStringExtra("FINISHLIST"))) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);
        registerReceiver(finishReceiver, new IntentFilter("ACTION_LIST"));

        ArrayList<String> folders = new ArrayList<>();
        // The "kid" type uses only its own folder and ignores every "c" extra.
        if ("kid".equals(getIntent().getStringExtra("sticker_type"))) {
            folders.add("sticker/kids/");
        } else {
            for (int i = 1; i <= 20; i++) {
                String folder = getIntent().getStringExtra("c" + i);
                // Slots 1 to 20 are read in turn. A missing extra or the value "NO/NO/NO" skips
                // that slot without ending the loop.
                if (folder != null && !folder.equals("NO/NO/NO")) {
                    folders.add(folder);
                }
            }
        }
        for (String folder : folders) {
            // listFiles returns null for a folder that is missing or is not a directory, and such
            // a folder is skipped.
            File[] files = new File(AdConfig.storagePath + folder).listFiles();
            if (files != null) {
                // File compares by pathname, so names sort as strings: "10.png" comes before
                // "2.png".
                Arrays.sort(files);
                for (File file : files) {
                    // Subfolders are left out; only plain files become stickers.
                    if (file.isFile()) {
                        stickers.add(file.getAbsolutePath());
                    }
                }
            }
        }

        RecyclerView grid = (RecyclerView) findViewById(R.id.recyclerView);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        PathAdapter adapter = new PathAdapter(this) {
            @Override
            public void onBindViewHolder(PathAdapter.PathHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                // The listener is replaced on each bind, so a recycled cell opens the path for its
                // current position.
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(StickerList.this, StikerEdit.class)
                                .putExtra("sticker_path", stickers.get(position)));
                    }
                });
            }
        };
        grid.setAdapter(adapter);
        adapter.setPaths(stickers);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
