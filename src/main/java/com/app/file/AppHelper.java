/*
 * Static helpers shared across the app: decoding and rescaling bitmaps from resources, byte arrays
 * and files, saving bitmaps as PNG, showing one reused custom toast, parsing lyric time tags, and
 * choosing between a bare path and its .mp3 or .wav variant. It also keeps app-wide mutable state
 * in public static fields, such as login flags, credentials, download base addresses and the song
 * list version, which other code reads and writes directly. The scaled bitmap loaders read
 * ScreenAdapter's density and scale, so those should be set before use; while density is still 0,
 * loadScaledBitmap falls back to a plain decode.
 */
package com.app.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hero.context.MyApplication;
import com.app.hero.context.ScreenAdapter;
import com.app.hero.log.SystemInfo;
import com.app.hero.ui.lenovo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AppHelper {
    /**
     * A root folder first, then five subfolders nested inside it.
     */
    public static final String[] FOLDER_NAMES = new String[]{"heroOK_lenovo", "heroOK_lenovo/icon", "heroOK_lenovo/song", "heroOK_lenovo/lrc", "heroOK_lenovo/kr", "heroOK_lenovo/record"};
    public static boolean updateDialogPending = true;
    public static String password = null;
    public static String userName = null;
    private static int displayHeight = 0;
    private static int displayWidth = 0;
    public static boolean isDownloadEnabled = false;
    public static boolean isContestOver = false;
    public static boolean isLoggedIn = false;
    /**
     * These base addresses are not final, so other code can reassign them at run time.
     */
    public static String BGMUSIC_URL_BASE = "http://cdn.example/mp3/bgmusic/";
    public static String CF_URL_BASE = "http://cdn.example/pic/cf/";
    public static String ICON_URL_BASE = "http://cdn.example/pic/icon/";
    public static String KR_URL_BASE = "http://media.example:81/pic/kr/";
    public static String LEAD_URL_BASE = "http://cdn.example/mp3/lead/";
    public static String LYRIC_URL_BASE = "http://media.example:81/lyric/lrc/";
    /**
     * Built once, when the class initializes, from the channel id at that moment; a later change
     * to SystemInfo.currChannelId does not change this value.
     */
    public static final String SONG_LIST_URL = ("http://api.example/Interface/PitchTracking/GetSongList04?channelId=" + SystemInfo.currChannelId);
    private static Display display = null;
    private static int initialValue = 1;
    public static int songListVersion = 0;
    private static int pendingCount = 0;
    private static int retryCount = 0;
    /**
     * One Toast is shared by every showToast call and is created from the first caller's context.
     */
    private static Toast toast = null;

    // Parses an "mm:ss.xx" lyric time tag into milliseconds, or -1 if it is malformed.
    public static final long parseLrcTime(String timeTag) {
        try {
            // The tag needs ':' at index 2 and '.' at index 5, and the two digits after the dot
            // are hundredths. Example: "01:23.45" gives 1*60000 + 23*1000 + 45*10 = 83450 ms. Only
            // the first eight characters are read, and a null, short or non-numeric tag throws
            // inside the try, so the method returns -1.
            if (':' == timeTag.charAt(2) && '.' == timeTag.charAt(5)) {
                return (((long) Integer.parseInt(timeTag.substring(6, 8))) * 10) + ((((long) Integer.parseInt(timeTag.substring(0, 2))) * 60000) + (((long) Integer.parseInt(timeTag.substring(3, 5))) * 1000));
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public static Bitmap loadScaledBitmap(int resId) {
        // A density of 0 means the screen metrics are not set yet, so the image is decoded with no
        // density or scale adjustment.
        if (ScreenAdapter.density == 0) {
            return decodeResource(resId);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at the screen density lets the platform resample the resource first; the matrix
        // then applies the app's own extra scale equally on both axes.
        options.inTargetDensity = ScreenAdapter.density;
        Bitmap source = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), resId, options);
        Matrix matrix = new Matrix();
        matrix.setScale(ScreenAdapter.getScale(), ScreenAdapter.getScale());
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap decodeScaledBytes(byte[] data) {
        // The output is always stretched to 465x320 design units times the screen scale, whatever
        // the source's aspect ratio. At scale 1.5 that is 697x480, since 697.5 is truncated.
        int targetWidth = (int) (465.0f * ScreenAdapter.getScale());
        int targetHeight = (int) (320.0f * ScreenAdapter.getScale());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = ScreenAdapter.density;
        // The data must be an image the decoder can read, because the width and height of the
        // result are used right away.
        Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Matrix matrix = new Matrix();
        // The x and y factors are separate. For example, a 930x320 source at scale 1.0 gets 0.5
        // horizontally and 1.0 vertically.
        matrix.setScale((targetWidth * 1.0f) / source.getWidth(), (targetHeight * 1.0f) / source.getHeight());
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static void showToast(Context context, String message) {
        // A fresh view is inflated on every call, so the shared toast always shows the latest
        // message.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_toast, null, false);
        ((TextView) view.findViewById(R.id.info)).setText(message);
        // The first call creates the toast. Later calls cancel the one on screen, so the new
        // message replaces it instead of queueing behind it.
        if (toast == null) {
            toast = new Toast(context);
            toast.setDuration(3000);
        } else {
            toast.cancel();
        }
        toast.setView(view);
        toast.show();
    }

    // Writes the bitmap as PNG unless the file already exists.
    public static void saveBitmap(String path, Bitmap bitmap) {
        // Parent directories are created first so the stream below can open a file in a folder
        // that did not exist yet.
        FileUtils.createParentDirs(path);
        File file = new File(path);
        // An existing file is left untouched, even if the new bitmap differs from it.
        if (!file.exists()) {
            FileOutputStream stream = null;
            try {
                file.createNewFile();
                stream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                throw th;
            }
        }
    }

    /**
     * A plain decode with the platform's default density handling and none of the app's extra
     * scaling.
     */
    public static Bitmap decodeResource(int resId) {
        return BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), resId);
    }

    /**
     * Returns null when the file is missing or cannot be decoded, and also when decoding runs out
     * of memory, because that error is caught here.
     */
    public static Drawable loadDrawableFromFile(String path) {
        Drawable drawable = null;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            return new BitmapDrawable(bitmap);
        }
        return drawable;
    }

    /**
     * The path as given wins if it exists. Otherwise path + ".mp3" is returned if that exists.
     * Example: a missing "song/42" with "song/42.mp3" present gives "song/42.mp3"; if neither
     * exists, the original path comes back unchanged.
     */
    public static String resolveMp3Path(String path) {
        if (!new File(path).exists()) {
            String mp3Path = path + ".mp3";
            if (new File(mp3Path).exists()) {
                return mp3Path;
            }
        }
        return path;
    }

    /**
     * Same lookup as resolveMp3Path, but with a ".wav" suffix.
     */
    public static String resolveWavPath(String path) {
        if (!new File(path).exists()) {
            String wavPath = path + ".wav";
            if (new File(wavPath).exists()) {
                return wavPath;
            }
        }
        return path;
    }
}
