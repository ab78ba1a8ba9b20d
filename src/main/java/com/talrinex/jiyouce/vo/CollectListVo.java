/*
 * Builds a collection's folder icon from its game icons. The constructor parses the name, ID and
 * comma-separated picture URLs, sets ICON_COUNT to the URL count and starts DoInBackTask. That
 * task downloads each URL into bitmaps in order, draws them as rounded tiles in a three-column
 * grid over the folder drawable, keeps the result for getBitmap and writes it as a PNG. getBitmap
 * returns null until that task has run.
 */
package com.talrinex.jiyouce.vo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.login.tencent.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class CollectListVo {
    private String collectName;
    private int collectID;

    private List<String> PicUrls;
    private Bitmap tmp = null;
    private Bitmap scaleBitmap = null;
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Number of URLs parsed; CanvasCollectGameIcon draws tiles only once bitmaps holds exactly
     * this many entries.
     */
    public int ICON_COUNT = 0;
    private Context mContext;
    private static final int PADDING = 2;
    private static final int MARGIN = 1;
    public static final int NUM_COL = 3;
    public static final File FILE_SDCARD = Environment
            .getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, "collectlist");

    public CollectListVo(JSONObject json, Context context) {
        mContext = context;
        try {
            this.collectName = json.getString("CollectName");
            this.collectID = json.getInt("CollectID");
            String picUrlStr = json.getString("PicUrls");
            this.PicUrls = Arrays.asList(strToArray(picUrlStr));
            ICON_COUNT = this.PicUrls.size();
            new DoInBackTask(this.PicUrls).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getcollectName() {
        return collectName;
    }

    public void setcollectName(String collectName) {
        this.collectName = collectName;
    }

    public int getcollectID() {
        return collectID;
    }
    public Bitmap getBitmap() {
        return tmp;
    }

    public void setcollectID(int collectID) {
        this.collectID = collectID;
    }

    public List<String> getpicUrl() {
        return PicUrls;
    }

    public void setpicUrl(List<String> PicUrls) {
        this.PicUrls = PicUrls;
    }

    /**
     * StringTokenizer skips empty tokens, so "a,,b," yields ["a", "b"], and an empty string yields
     * an empty array.
     */
    public String[] strToArray(String inputString) {
        StringTokenizer st = new StringTokenizer(inputString, ",");
        String[] strArray = new String[st.countTokens()];
        int strLeng = st.countTokens();
        for (int i = 0; i < strLeng; i++) {
            strArray[i] = st.nextToken();
        }
        return strArray;
    }

    public Bitmap CanvasCollectGameIcon() {
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.cc_folder);
        // decodeResource gives an immutable bitmap and Canvas requires a mutable one, so drawing
        // goes onto an ARGB_8888 copy.
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmp);
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        // Until every URL has produced an entry, the bare folder is returned.
        if (ICON_COUNT > 0 && bitmaps.size() == ICON_COUNT) {

            int iconWidth = bmpWidth;
            int iconHeight = bmpHeight;
            Matrix matrix = new Matrix();// 创建操作图片用的matrix对象
            // Tile size in integer arithmetic: for a 120 px folder, (120 - 2) / 3 is 39, minus 4
            // gives 35, so the factor is 35 / 120.
            float fz = ((bmpWidth - (2 * MARGIN)) / NUM_COL - 2 * PADDING);//目标 大小
            float fm = iconWidth;//原图 大小
            float factor = fz / fm;
            matrix.postScale(factor, factor);

            for (int i = 0; i < ICON_COUNT; i++) {
                // Column c = i % 3 and row r = i / 3 give x = (2c + 1)·2 + 1 + c·35 for 35 px
                // tiles, so icon 4 (c = 1, r = 1) lands at (42, 42) and icon 0 at (3, 3).
                float x = (i % NUM_COL * 2 + 1) * PADDING + MARGIN + i % NUM_COL * fz;
                float y = (i / NUM_COL * 2 + 1) * PADDING + MARGIN + i / NUM_COL * fz;

                if (bitmaps != null && bitmaps.size() > 0 && bitmaps.get(i) != null) {
                    // Each icon is first stretched to the folder's full size and rounded with
                    // radius 20, then the matrix shrinks it to tile size, so the corners shrink
                    // with it.
                    scaleBitmap = scaleBmp(bitmaps.get(i), iconWidth, iconHeight);
                    Bitmap scalebmp = Bitmap.createBitmap(scaleBitmap, 0, 0, iconWidth, iconHeight, matrix, true);
                    canvas.drawBitmap(scalebmp, x, y, null);
                }
            }
            return bmp;
        } else {
            return bmp;
        }
    }

    private Bitmap scaleBmp(Bitmap bmp, int width, int height) {
        return bmp != null ? getRCB(Bitmap.createScaledBitmap(bmp, width, height,
                true), 20) : null;
    }


    // 传入bitmap，返回一个圆角的
    public static Bitmap getRCB(Bitmap bmp, float radius) {
        // Paints an opaque rounded rectangle, then draws the source with SRC_IN so only pixels
        // inside that shape remain and the corners become transparent.
        Bitmap dstbmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstbmp);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return dstbmp;
    }

    public String saveToLocal(Bitmap bm) {
        FileOutputStream fos = null;
        // The ID is appended to the path text, so ID 42 gives a file named collectlist42.png in
        // the external storage root.
        String res = FILE_LOCAL + "" + collectID + ".png";
        try {
            fos = new FileOutputStream(res);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            res = null;
            e.printStackTrace();
        } catch (IOException e) {
            res = null;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }
    private class DoInBackTask extends AsyncTask<Void, Void, Void> {
        List<String> imgurl;

        public DoInBackTask(List<String> imgurl) {
            this.imgurl = imgurl;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread. Downloads go one by one in URL order so bitmaps index i
            // matches icon i, and the composite is built only after all of them.
            for (String url : imgurl) {
                bitmaps.add(Util.getbitmap(url));
            }
            tmp = CanvasCollectGameIcon();
            saveToLocal(tmp);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
