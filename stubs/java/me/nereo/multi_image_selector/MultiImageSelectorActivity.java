// Stand-in for me.nereo.multi_image_selector.MultiImageSelectorActivity of the unserved
// multi-image-selector library: a plain picker over the device's pictures (MediaStore images,
// newest first), its views built in code. A tap returns one picture in single mode and marks up to
// nine in multi mode, returned by the done button; the first tile, when the camera is shown, takes
// a photo and returns it. The result is RESULT_OK with the file paths under EXTRA_RESULT.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {

    /** The chosen pictures' file paths, an ArrayList of String. */
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    /**
     * Read as a boolean, where the real activity takes an int select mode under a different key.
     */
    static final String EXTRA_MULTI = "select_multi";

    /**
     * Fixed at nine, where the real activity reads the cap from an intent extra and uses nine only
     * as its default.
     */
    private static final int MAX_COUNT = 9;
    private static final int REQUEST_CAMERA = 100;

    private final List<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private final LruCache<String, Bitmap> thumbnails = new LruCache<>(60);
    private boolean showCamera;
    private boolean multi;
    private int cellSize;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        multi = getIntent().getBooleanExtra(EXTRA_MULTI, true);
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.DKGRAY);
        TextView title = new TextView(this);
        title.setText(images.isEmpty() ? "没有图片" : "图片");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(cellSize / 8, 0, 0, 0);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        done = new Button(this);
        done.setId(android.R.id.button1);
        done.setOnClickListener(v -> finishWith(selected));
        done.setVisibility(multi ? View.VISIBLE : View.GONE);
        bar.addView(done);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(3);
        adapter = new TileAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onTile(position));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    /**
     * Runs on the main thread during onCreate, where the real picker loads off the UI thread
     * through a loader and also groups pictures into folders.
     */
    private void loadImages() {
        String[] columns = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    images.add(path);
                }
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void onTile(int position) {
        if (showCamera && position == 0) {
            try {
                // No EXTRA_OUTPUT is passed, so only the camera's small preview bitmap comes back,
                // where the real picker hands the camera a file and returns the full-size photo.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String path = images.get(showCamera ? position - 1 : position);
        if (!multi) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            finishWith(one);
        } else if (!selected.remove(path)) {
            if (selected.size() < MAX_COUNT) {
                selected.add(path);
            } else {
                Toast.makeText(this, "最多选择" + MAX_COUNT + "张", Toast.LENGTH_SHORT).show();
            }
        }
        updateDone();
        adapter.notifyDataSetChanged();
    }

    /** The camera app hands back a small picture in "data"; it is saved as a JPEG file. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) {
            return;
        }
        Object picture = data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(picture instanceof Bitmap)) {
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir != null ? dir : getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> result = new ArrayList<>(selected);
        result.add(file.getPath());
        finishWith(result);
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
        finish();
    }

    private void updateDone() {
        done.setText("完成(" + selected.size() + "/" + MAX_COUNT + ")");
        done.setEnabled(!selected.isEmpty());
    }

    private Bitmap thumbnail(String path) {
        Bitmap bitmap = thumbnails.get(path);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= cellSize
                    && options.outHeight / (options.inSampleSize * 2) >= cellSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                thumbnails.put(path, bitmap);
            }
        }
        return bitmap;
    }

    private class TileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return showCamera && position == 0 ? null : images.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AbsListView.LayoutParams size = new AbsListView.LayoutParams(cellSize, cellSize);
            String path = (String) getItem(position);
            if (path == null) {
                TextView camera = new TextView(MultiImageSelectorActivity.this);
                camera.setText("拍照");
                camera.setGravity(Gravity.CENTER);
                camera.setTextColor(Color.WHITE);
                camera.setBackgroundColor(Color.GRAY);
                camera.setLayoutParams(size);
                return camera;
            }
            ImageView tile = convertView instanceof ImageView ? (ImageView) convertView
                    : new ImageView(MultiImageSelectorActivity.this);
            tile.setLayoutParams(size);
            tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tile.setImageBitmap(thumbnail(path));
            boolean chosen = selected.contains(path);
            int frame = chosen ? cellSize / 16 : 0;
            tile.setPadding(frame, frame, frame, frame);
            tile.setBackgroundColor(chosen ? Color.rgb(0x21, 0x96, 0xF3) : Color.TRANSPARENT);
            tile.setContentDescription(new File(path).getName() + (chosen ? " ✓" : ""));
            return tile;
        }
    }
}
