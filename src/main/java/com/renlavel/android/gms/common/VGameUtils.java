/*
 * Provides shared static helpers for a games client. It shows achievement and login toasts from
 * one inflated layout, loads images through Glide, and checks permissions and connectivity. It
 * also sends API requests to a single server address on background threads. init stores the
 * context that the toasts, the SQLite helper and the certificate loading depend on, so it has to
 * run before those. doProcess and doFileProcess merge the client's initial parameters with the
 * processor's parameters, post them over HTTPS and report a status code and the response text
 * through processor.setStatus. doProcess also passes that text to saveLanguageConfig, which
 * downloads and unpacks a language archive and updates the selected language.
 */
package com.renlavel.android.gms.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesStatusCodes;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.achievement.Achievement;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.activities.CircularProgressBar;
import com.renlavel.android.gms.games.ui.adapters.CircleTransform;
import com.renlavel.localization.MLanguage;
import com.renlavel.localization.MLanguagesFileManager;
import com.renlavel.localization.TextConstants;
import com.renlavel.processing.VProcess_Req_Res;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Keeps its state in static fields, so every caller shares one context, one database helper and
 * one image-version counter; an instance is needed only to call doProcess and doFileProcess.
 */
public class VGameUtils {

    private static VGameUtils mInstance;
    /**
     * Built lazily by getSqliteInstance, and only once mContext has been set.
     */
    private static VSqliteHelper sqliteHelper;
    /**
     * Set only by init. The toasts, getSqliteInstance, saveLanguageConfig's caller and the
     * certificate setup all read it; before init the toasts catch the resulting exception,
     * getSqliteInstance returns null and the certificate setup falls back to the default socket
     * factory.
     */
    private static Context mContext;
    public static final String KEY_PREFS = "VGMS";
    /**
     * Holds an encoded value that the static initializer rewrites once at class load; both request
     * methods post to the resulting address.
     */
    public static String serverURL =
            "HxUcCQZcQUUeFwQaGFcoNQZfUAlCGwtdFlYaAF8sGycBK0hDWhE=";

    public static HashMap<String, String> supportedLanguages = new HashMap<>();
    /**
     * Starts false. When true, the parameter JSON is passed through VProcess_Req_Res before
     * sending, an isenc=true field is added, and responses are decoded before they are used.
     */
    private static boolean isEncryptionEnabledornot = false;

    static {
        // Runs once when the class loads, so serverURL already holds the rewritten value before
        // any request reads it.
        serverURL = VUtils.bSetPartnerID(serverURL, "renlavel");
    }

    /**
     * The context is stored first because getSqliteInstance only builds the helper when mContext
     * is non-null.
     */
    public static void init(Context context) {

            mContext = context;
            getinstance();
            MLanguagesFileManager.init(context);
            getSqliteInstance();

    }

    /**
     * Starts the launcher activity of another installed package. A null packageName throws
     * NullPointerException, while an empty name or a null context does nothing.
     */
    public static void openApp(Context context, String packageName) {
        if (context != null && !packageName.equals("")) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // no launch intent when the package is not installed
            if (launchIntent != null) {
                // NEW_TASK lets a non-activity context start the activity; SINGLE_TOP reuses the
                // target if it is already on top of its task.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(launchIntent);
            }
        }
    }

 /**
  * Looks up the achievement by id and shows a custom toast at the top of the screen. Type
  * "unlockach" shows the unlock panel and "incach" shows the progress panel, both compared
  * ignoring case. Any other type inflates the layout but shows nothing.
  */
 public static void showUnlockedToast(String achievement_id, String type) {
        Achievement Obj = null;

        // This lookup sits outside the try, so if getSqliteInstance returns null the
        // NullPointerException reaches the caller.
        List<Achievement> achObjs = getSqliteInstance().getAllAchievements();
        // Scans every stored achievement without stopping, so when several ids match ignoring case
        // the last one wins; with no match Obj stays null and no toast appears.
        for (Achievement ach : achObjs) {
            if (ach.getAchievementId().equalsIgnoreCase(achievement_id))
                Obj = ach;
        }
        try {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.n_vg_custom_achiev_toast, null);

            FrameLayout mLayoutUnlock = (FrameLayout) layout.findViewById(R.id.unlock_toast_layout);
            FrameLayout mLayoutIncrelment = (FrameLayout) layout.findViewById(R.id.incremental_toast_layout);
            VImageViewRounded mNotifPlayerImage = (VImageViewRounded) layout.findViewById(R.id.n_vg_id_player_image);
            TextView mNotifUnlock = (TextView) layout.findViewById(R.id.n_vg_id_achev_status);
            TextView mNotifAchName = (TextView) layout.findViewById(R.id.n_vg_id_achev_text);
            CircularProgressBar mNotifProgressInc = (CircularProgressBar) layout.findViewById(R.id.n_vg_id_increment_progress);
            TextView mNotifInc = (TextView) layout.findViewById(R.id.n_vg_id_increment_text);
            TextView mNotifIncAchName = (TextView) layout.findViewById(R.id.n_vg_id_ach_name);
            TextView progresstext = (TextView) layout.findViewById(R.id.progress);
            RelativeLayout progressLayout=(RelativeLayout)layout.findViewById(R.id.progressLayout);
            mNotifPlayerImage.setBorderColor(Color.WHITE);
            mNotifPlayerImage.setBorderWidth(5);
            mNotifPlayerImage.setShadowRadius(5.0f);
            mNotifPlayerImage.setShadowColor(Color.BLACK);


            if (type.equalsIgnoreCase("unlockach")) {
                mLayoutUnlock.setVisibility(View.VISIBLE);
                mLayoutIncrelment.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                // The unlock toast appears only for a found achievement whose state is not 0.
                if (Obj != null && Obj.getState() != 0) {
                    String AchievmemntUnlocked = "Achievement unlocked";
                    mNotifUnlock.setText(AchievmemntUnlocked);
                    mNotifAchName.setText(Obj.getName());
                    try {
                        loadImages(Obj.getUnlockedImageUrl(), mNotifPlayerImage, mContext, R.drawable.user_default_icon);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Toast toast = new Toast(mContext);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);

                    toast.setView(layout);
                    toast.show();

                }

            } else if (type.equalsIgnoreCase("incach")) {
                mLayoutUnlock.setVisibility(View.GONE);
                mLayoutIncrelment.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                progresstext.setVisibility(View.VISIBLE);
                // The progress toast only needs the achievement to exist; its state is not checked
                // here.
                if (Obj != null) {
                    String Progressincremented = "Progress incremented";
                    mNotifInc.setText(Progressincremented);
                    mNotifIncAchName.setText(Obj.getName());
                    int percentage = 0;

                    try {
                        // Integer percentage, multiplied before dividing so fractions are not lost
                        // to zero: 3 of 4 steps gives 300 / 4 = 75. A total of 0 throws
                        // ArithmeticException, which is caught and leaves the value at 0.
                        percentage = (Obj.getCurrentSteps() * 100) / Obj.getTotalSteps();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mNotifProgressInc.setProgressColor(Color.parseColor("#06afcf"));
                    mNotifProgressInc.setProgressWidth(7);

                    progresstext.setText(percentage + "%");
                    progresstext.setTextColor(Color.parseColor("#06afcf"));
                    mNotifProgressInc.setProgress(percentage);
                    mNotifProgressInc.setTextColor(Color.parseColor("#06afcf"));
                    mNotifProgressInc.useRoundedCorners(false);
                    Toast toast = new Toast(mContext);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);

                    toast.setView(layout);
                    toast.show();
                }
            }

        } catch (Exception e) {
            // Any failure here, such as a null mContext, a null type or a missing view, is printed
            // and no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * Reuses the achievement toast layout with the unlock panel, filled with a welcome text, the
     * player's display name and icon. A null player returns before anything is inflated.
     */
    public static void showLoginSuccessToast(Player player) {
        if (player == null) {
            return;
        }
        try {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.n_vg_custom_achiev_toast, null);

            FrameLayout mLayoutUnlock = (FrameLayout) layout.findViewById(R.id.unlock_toast_layout);
            FrameLayout mLayoutIncrelment = (FrameLayout) layout.findViewById(R.id.incremental_toast_layout);
            VImageViewRounded mNotifPlayerImage = (VImageViewRounded) layout.findViewById(R.id.n_vg_id_player_image);
            TextView mNotifUnlock = (TextView) layout.findViewById(R.id.n_vg_id_achev_status);
            TextView mNotifAchName = (TextView) layout.findViewById(R.id.n_vg_id_achev_text);

            mLayoutIncrelment.setVisibility(View.GONE);
            mLayoutUnlock.setVisibility(View.VISIBLE);

            mNotifPlayerImage.setBorderColor(Color.WHITE);
            mNotifPlayerImage.setBorderWidth(5);
            mNotifPlayerImage.setShadowRadius(5.0f);
            mNotifPlayerImage.setShadowColor(Color.BLACK);


            // Text comes from the localization constants, unlike the fixed English strings in the
            // achievement toast.
            String MBMLoginWelcome = TextConstants.M_Toast_Login_Welcome;
            mNotifUnlock.setText(MBMLoginWelcome);
            mNotifAchName.setText(player.getDisplayName());
            try {
                // Image errors are handled inside loadImages, which falls back to the default
                // icon, so the toast is still shown.
                loadImages(player.getIconImageUrl(), mNotifPlayerImage, mContext, R.drawable.user_default_icon);

            } catch (Exception e) {
                e.printStackTrace();
            }



            int vv = Build.VERSION.SDK_INT;


            Toast toast = new Toast(mContext);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);

            toast.setView(layout);
            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Converts Unix seconds to a yyyy-MM-dd string for the device's local calendar day. The local
     * offset is added to the instant, and the result is formatted as UTC so no second conversion
     * happens. For example, an instant at 22:00 UTC on a device three hours ahead becomes 01:00
     * UTC, which formats as the next day, matching the local date. Returns an empty string if
     * anything throws.
     */
    public static String getDateCurrentTimeZone(long seconds) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(seconds * 1000);
            // The offset is taken for that instant, so a daylight-saving shift in effect at that
            // time is included.
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Lazily creates the shared instance on first call; init calls this once.
     */
    public static VGameUtils getinstance() {
        if (mInstance == null) {
            mInstance = new VGameUtils();
        }
        return mInstance;
    }

    /**
     * Added to the Glide signature in the four-argument loadImages and incremented after each
     * request, so every load gets a new cache key and the image is fetched again rather than
     * served from an earlier cached entry.
     */
    static int imageVersion = 0;

    /**
     * get access to vsql database
     */
    public static VSqliteHelper getSqliteInstance() {
        // Returns null while mContext is unset; once built, the same helper is returned on every
        // later call.
        if (sqliteHelper == null && mContext != null) {
            sqliteHelper = new VSqliteHelper(mContext);
        }
        return sqliteHelper;
    }


    /**
     * Loads a circle-cropped image. A null or empty url, or any exception from Glide, shows the
     * default user icon instead. The Context parameter shadows the static field.
     */
    public static void loadCircularImage(String url, ImageView mImage, Context mContext){
        try {
            if(url!=null && !url.equalsIgnoreCase("")) {
                Glide.with(mContext).load(url).transform(new CircleTransform(mContext)).into(mImage);
            }else {
                mImage.setImageResource(R.drawable.user_default_icon);
            }
        }catch (Exception e){
            mImage.setImageResource(R.drawable.user_default_icon);
            e.printStackTrace();
        }
    }

    /**
     * Only urls starting with http are fetched, with defaultimage as both placeholder and error
     * image. An empty or non-http url shows user_default_icon rather than defaultimage, and a null
     * url throws inside the outer try, so nothing is set.
     */
    public static void loadImages(String url, final ImageView mImage, final Context mContext, final int defaultimage) {
        try {

            if (!url.equalsIgnoreCase("") && url.startsWith("http")) {

                try {
                    Glide.with(mContext)
                            .load(url)
                            .error(defaultimage)
                            .placeholder(defaultimage)
                            .dontAnimate()
                            .signature(new StringSignature("v" + imageVersion))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mImage);
                    imageVersion++;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                mImage.setImageResource(R.drawable.user_default_icon);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resource ids of 0 or below count as absent and show the default icon. The application
     * context ties the request to the application's lifecycle rather than to an activity.
     */
    public static void loadImages(int url, final ImageView mImage, Context mContext) {
        try {
            if (url > 0) {
                Glide.with(mContext.getApplicationContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImage);
            } else {
                mImage.setImageResource(R.drawable.user_default_icon);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same url rules as the four-argument version, but with no placeholder and no signature. Disk
     * caching is turned off, so each load goes back to the network.
     */
    public static void loadImages(String url, final ImageView mImage, Context mContext) {
        try {

            if (!url.equalsIgnoreCase("") && url.startsWith("http")) {
                try {
                    Glide.with(mContext.getApplicationContext()).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImage);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                mImage.setImageResource(R.drawable.user_default_icon);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the urlencoded body as a single field holding the parameters as JSON. For {"a":1} the
     * body is params=%7B%22a%22%3A1%7D. With encryption on, the encoded JSON is sent instead and
     * &isenc=true is appended. If JSONObject rejects a value, the copy loop stops at that entry
     * and the JSON built so far is still sent.
     */
    public static String getPostDataString(HashMap<String, Object> params) throws UnsupportedEncodingException {
        String encParams = "";
        StringBuilder result = new StringBuilder();
        JSONObject allParams = new JSONObject();

        try{
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                allParams.put(entry.getKey(), entry.getValue());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if(isEncryptionEnabledornot){
            try {
                // If encoding throws, encParams stays empty and the body carries an empty params
                // value.
                encParams = VProcess_Req_Res.encode("", "", allParams.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            result.append("params"+"=").append(URLEncoder.encode(encParams, "UTF-8"));
            result.append("&"+"isenc=true");

        }else {
            result.append("params"+"=").append(URLEncoder.encode(allParams.toString(), "UTF-8"));
        }

        VUtils.logMessage(null,Log.DEBUG,"requestttt : "+result.toString());

        return result.toString();
    }


    /**
     * Appends the message, wrapped in line breaks, to a text file in a folder on external storage.
     * Each call writes on its own new thread, so the method lock only covers starting that thread,
     * and concurrent messages may be appended in any order. Failures are printed and otherwise
     * ignored.
     */
    public static synchronized void savetoFile(final String msg) {
        try {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        File root = new File(Environment.getExternalStorageDirectory(), "renlavel");
                        if (!root.exists()) {
                            root.mkdirs();
                        }

                        File gpxfile = new File(root, "spidio.txt");
                        // Opens the file in append mode, so earlier messages are kept.
                        FileWriter writer = new FileWriter(gpxfile, true);

                        writer.append("\n" + msg + "\n");
                        writer.flush();
                        writer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean checkPermissionGranted(String permissionName, Context activity) {
        int res = activity.checkCallingOrSelfPermission(permissionName);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true when the permission test passes and the system reports an active network. Only
     * the presence of a NetworkInfo is tested; it is not asked whether it is connected. Any
     * exception, such as a SecurityException from getActiveNetworkInfo, yields false.
     */
    public static boolean isOnline(final Context context) {
        boolean isnetworkenable = false;
        try {
            if (checkPermissionGranted("android.permission.INTERNET", context)
                    || (!checkPermissionGranted("android.permission.ACCESS_NETWORK_STATE", context))) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null) {
                    isnetworkenable = true;
                } else {
                    isnetworkenable = false;
                }
            } else {
                isnetworkenable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isnetworkenable = false;
        }

        return isnetworkenable;
    }




    /**
     * Reads the language object from a server response, downloads its archive and unzips it into
     * the language folder. Only if the download succeeded and the named files are present inside
     * that folder does it store the object in LANG_CONFIG preferences and update the MLanguage
     * selection. A null or empty message, or one without a language key, changes nothing; parse
     * errors are printed.
     */
    public static void saveLanguageConfig(Context context, String jsonmessage) {
        try {
            if (context != null && context != null && jsonmessage != null && !jsonmessage.equals("")) {

                JSONObject jsonObject = new JSONObject(jsonmessage);
                if (jsonObject.has("language")) {
                    JSONObject languareObject = jsonObject.getJSONObject("language");

                    // Missing keys become empty strings. An empty file url makes new URL throw,
                    // which only leaves downloaded false.
                    String langfileurl = languareObject.optString("file", "");
                    String fontfileurl = languareObject.optString("font", "");
                    String jsonfileurl = languareObject.optString("shortcodes", "");


                    URL url;
                    DataInputStream rs = null;
                    URLConnection conn = null;
                    boolean downloaded = false;
                    try {
                        url = new URL(langfileurl);
                        conn = url.openConnection();
                        int length = conn.getContentLength();
                        // A response without Content-Length is rejected, because the loop below
                        // reads exactly that many bytes.
                        if (length < 0) {
                            throw new IOException("Unknown content length");
                        }
                        rs = new DataInputStream(conn.getInputStream());
                        ByteArrayOutputStream received = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        int remaining = length;
                        // Reads chunks of at most 8192 bytes until length bytes have arrived; for
                        // 20000 bytes the requests ask for up to 8192, 8192 and 3616. A stream
                        // that ends early throws EOFException, so a truncated archive is never
                        // written.
                        while (remaining > 0) {
                            int n = rs.read(chunk, 0, Math.min(chunk.length, remaining));
                            if (n < 0) {
                                throw new EOFException();
                            }
                            received.write(chunk, 0, n);
                            remaining -= n;
                        }
                        byte[] buffer = received.toByteArray();
                        File sortDir= new File(MLanguagesFileManager.ZipFolder);
                        if(!sortDir.exists()){
                            sortDir.mkdir();
                        }else {
                            sortDir.delete();
                        }

                        // The whole archive is held in memory and written in one go to the fixed
                        // zip path; FileOutputStream without append truncates any previous
                        // archive.
                        File downloadedfile = new File(MLanguagesFileManager.ZipFilePath);
                        if (!downloadedfile.exists()) {
                            downloadedfile.createNewFile();
                        }
                        DataOutputStream stream = new DataOutputStream(new FileOutputStream(downloadedfile));
                        stream.write(buffer);
                        stream.flush();
                        stream.close();
                        downloaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on success and failure alike, closing the input and releasing an
                        // HTTP connection.
                        if (rs != null) {
                            try {
                                rs.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (conn instanceof HttpURLConnection) {
                            ((HttpURLConnection) conn).disconnect();
                        }
                    }


                    // Unzipping is skipped when the download failed; the checks below then look at
                    // whatever files an earlier run left in the folder.
                    if (downloaded) {
                        MLanguagesFileManager.unzip(MLanguagesFileManager.ZipFilePath, MLanguagesFileManager.UnZipFolder);
                    }

                    File jsonfile = new File(MLanguagesFileManager.UnZipFolder+File.separator+jsonfileurl);
                    File fontfile = new File(MLanguagesFileManager.UnZipFolder+File.separator+fontfileurl);
                    File unzipFolder = new File(MLanguagesFileManager.UnZipFolder);

                    boolean isjsonfilevalid = false;
                    boolean isfontfilevalid = false;
                    // The shortcode file counts as valid only if it is named, resolves inside the
                    // unzip folder, exists and is non-empty; the folder test rejects names such as
                    // ../x that point outside it.
                    if(jsonfileurl!=null&&!jsonfileurl.equalsIgnoreCase("")&&isInsideFolder(unzipFolder, jsonfile)&&(jsonfile.exists()&&jsonfile.length()>0)){
                        isjsonfilevalid = true;
                    }

                    // the shortcode file must be there, and a configured font file too
                    if(fontfileurl!=null&&!fontfileurl.equalsIgnoreCase("")){
                        isfontfilevalid = isInsideFolder(unzipFolder, fontfile)&&fontfile.exists()&&fontfile.length()>0;
                    }else {
                        // With no font configured, the font test just follows the shortcode test,
                        // so it cannot fail on its own.
                        isfontfilevalid = isjsonfilevalid;
                    }
                    // All three conditions must hold before anything is saved; otherwise the
                    // previous config and MLanguage fields are kept.
                    if(downloaded&&isjsonfilevalid&&isfontfilevalid) {
                        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("LANG_CONFIG", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("lang_config", languareObject.toString());
                        // commit writes synchronously and blocks the calling thread; doProcess
                        // calls this method from its worker thread.
                        editor.commit();

                        // Each field falls back to its current value, or to the device locale for
                        // the shortcode, when the key is absent.
                        MLanguage.selectedLanguage         = languareObject.optString("shortcode",MLanguage.device_locale);
                        MLanguage.selectedLanguageVersion  = languareObject.optInt("version",MLanguage.selectedLanguageVersion);
                        MLanguage.selectedLanguageFileUrl  = languareObject.optString("file",MLanguage.selectedLanguageFileUrl);
                        MLanguage.selectedLanguageFontFile = languareObject.optString("font",MLanguage.selectedLanguageFontFile);
                        MLanguage.selectedLanguageShortCodeFile = languareObject.optString("shortcodes",MLanguage.selectedLanguageShortCodeFile);
                    }
                    // Runs whenever a language object was present, even after a failed download or
                    // check, so texts reload from whatever files are stored locally.
                    TextConstants.loadFromLocal();

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolves .. and symbolic links. The trailing separator stops
     * a sibling with the same prefix from passing: with base /data/lang, /data/language/x fails
     * while /data/lang/x passes. The folder itself does not pass, and an IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }




    /**
     * Uploads one file as multipart/form-data together with the merged parameters on a new thread,
     * then reports through processor.setStatus. Status 0 follows an HTTP 200 response, and 6
     * follows any other failure, including being offline. Status 16 is used when the path is not a
     * regular file; in that case setStatus is called early with an empty message. Nothing happens
     * when either argument is null.
     */
    public <T> void doFileProcess(final RenlavelClient moitribeclient, final Games.BaseGamesApiMethodImpl<T> processor,
                                  final String filepath) {

        if(processor!=null&&moitribeclient!=null) {

            final Thread t = new Thread(new Runnable() {
                public void run() {

                    String respmessage = "";
                    Status status = null;
                    HttpsURLConnection urlConnection = null;
                    boolean isnetworkOn = isOnline(moitribeclient.getContext());
                    if (isnetworkOn == true) {

                        HashMap<String, Object> params = new HashMap<>();
                        params.putAll(moitribeclient.getInitialParams());
                        // The processor's parameters are added second, so they override client
                        // parameters with the same key.
                        params.putAll(processor.getServerparams());

                        try {
                            // Builds a TLS context whose trust store holds only the certificate
                            // read from the admca.pem asset. If any step fails, context stays null
                            // and the connection keeps its default socket factory.
                            SSLContext context = null;
                            // Setup Secure Cert
                            try {
                                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                                AssetManager am = VGameUtils.mContext.getApplicationContext().getAssets();
                                InputStream caInput = new BufferedInputStream(am.open("admca.pem"));
                                Certificate ca;
                                try {
                                    ca = cf.generateCertificate(caInput);
                                } finally {
                                    caInput.close();
                                }

                                // Create a KeyStore containing our trusted CAs
                                String keyStoreType = KeyStore.getDefaultType();
                                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                                // Loading with null input creates an empty store, to which the
                                // single CA entry is then added.
                                keyStore.load(null, null);
                                keyStore.setCertificateEntry("ca", ca);

                                // Create a TrustManager that trusts the CAs in our KeyStore
                                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                                tmf.init(keyStore);
                                context = SSLContext.getInstance("TLS");
                                context.init(null, tmf.getTrustManagers(), null);
                            } catch (Exception ex) {
                                context = null;
                                VUtils.logMessage(null, Log.DEBUG, "Error setting Secure Cert: " + ex);
                            }

                            FileInputStream filepathInputStream = null;
                            try {
                                URL url = new URL(serverURL);
                                urlConnection = (HttpsURLConnection) url.openConnection();
                                String lineEnd = "\r\n";
                                String twoHyphens = "--";
                                // Each part below starts with two hyphens plus this boundary, and
                                // the body ends with the boundary followed by two more hyphens.
                                String boundary = "*****";
                                int bytesRead, bytesAvailable, bufferSize;
                                byte[] buffer;
                                int maxBufferSize = 1024 * 1024;

                                urlConnection.setRequestMethod("POST");
                                urlConnection.setDoInput(true);
                                urlConnection.setDoOutput(true);
                                urlConnection.setUseCaches(false);
                                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                                urlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
                                urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                                // The path is sent both as a uFile header and as the filename of
                                // the file part.
                                urlConnection.setRequestProperty("uFile", filepath);

                                if (context != null) {
                                    SSLSocketFactory newFactory = context.getSocketFactory();
                                    urlConnection.setSSLSocketFactory(newFactory);
                                }

                                File sourcefile = new File(filepath);
                                // Checked before any body is written, so a missing or non-regular
                                // file sends nothing; the finally block still disconnects.
                                if (!sourcefile.isFile()) {
                                    status = GamesStatusCodes.createStatusInstance(16);
                                    processor.setStatus(status, "");
                                    return;
                                }
                                filepathInputStream = new FileInputStream(sourcefile);
                                DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                                String connstr = "Content-Disposition: form-data; name=\"uFile\";filename=\""
                                        + filepath + "\"" + lineEnd;
                                outputStream.writeBytes(connstr);
                                outputStream.writeBytes(lineEnd);
                                // Chunk sizes come from available(), capped at 1 MiB.
                                bytesAvailable = filepathInputStream.available();
                                bufferSize = Math.min(bytesAvailable, maxBufferSize);

                                buffer = new byte[bufferSize];
                                // Read file
                                bytesRead = filepathInputStream.read(buffer, 0, bufferSize);
                                while (bytesRead > 0) {
                                    outputStream.write(buffer, 0, bufferSize);
                                    bytesAvailable = filepathInputStream.available();
                                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                    bytesRead = filepathInputStream.read(buffer, 0, bufferSize);
                                    VUtils.logMessage("GameService", Log.DEBUG, "uploading ......... ");
                                }

                                outputStream.writeBytes(lineEnd);
                                // The parameter JSON goes into a second, text/plain part named
                                // params, written after the file part.
                                JSONObject obj = new JSONObject();
                                try {
                                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                                        obj.put(entry.getKey(), entry.getValue());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                String serverparams = obj.toString();
                                if (isEncryptionEnabledornot) {
                                    try {
                                        serverparams = VProcess_Req_Res.encode("", "", serverparams);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                                outputStream.writeBytes("Content-Disposition: form-data; name=\"params\"" + lineEnd);
                                outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
                                outputStream.writeBytes(lineEnd);
                                outputStream.writeBytes(serverparams);
                                outputStream.writeBytes(lineEnd);

                                // The isenc part is written only when encryption is on, matching
                                // the field getPostDataString adds.
                                if (isEncryptionEnabledornot) {
                                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                                    outputStream.writeBytes("Content-Disposition: form-data; name=\"isenc\"" + lineEnd);
                                    outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
                                    outputStream.writeBytes(lineEnd);
                                    outputStream.writeBytes("true");
                                    outputStream.writeBytes(lineEnd);
                                }
                                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                                // Reading the response code completes the request; the local file
                                // and output stream are closed afterwards.
                                int responseCode = urlConnection.getResponseCode();
                                filepathInputStream.close();
                                outputStream.flush();
                                outputStream.close();

                                if (responseCode == HttpURLConnection.HTTP_OK) {

                                    try {
                                        String line;
                                        StringBuffer response = new StringBuffer("");
                                        // Lines are appended without separators, so the response
                                        // text loses its line breaks.
                                        BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                        while ((line = rd.readLine()) != null) {
                                            response.append(line);
                                        }
                                        rd.close();
                                        respmessage = response.toString();
                                        if (isEncryptionEnabledornot) {
                                            try {
                                                respmessage = VProcess_Req_Res.decode("", respmessage);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        VUtils.logMessage(null, Log.DEBUG, respmessage);

                                        status = GamesStatusCodes.createStatusInstance(0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        status = GamesStatusCodes.createStatusInstance(6);
                                    }
                                } else {
                                    status = GamesStatusCodes.createStatusInstance(6);
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                                status = GamesStatusCodes.createStatusInstance(6);
                            } finally {
                                if (filepathInputStream != null) {
                                    try {
                                        filepathInputStream.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                                if (urlConnection != null) {
                                    urlConnection.disconnect();
                                }
                            }
                        } catch (Exception e) {
                            status = GamesStatusCodes.createStatusInstance(6);
                            e.printStackTrace();
                        }
                    } else {
                        status = GamesStatusCodes.createStatusInstance(6);
                    }
                    // Reached after success and after each caught failure, with an empty message
                    // when no response was read; the missing-file case has already returned.
                    processor.setStatus(status, respmessage);

                }
            });
            t.start();
        }

    }

    /**
     * Posts the merged parameters as an urlencoded form on a new thread, with 15-second connect
     * and read timeouts. Status 0 follows HTTP 200, and 6 follows any failure or an offline
     * device. The response text, empty on failure, goes to saveLanguageConfig and
     * VPraserUtils.inflateSupportedlangs before processor.setStatus, so language data is updated
     * before the processor is notified.
     */
    public <T> void doProcess(final RenlavelClient moitribeclient, final Games.BaseGamesApiMethodImpl<T> processor) {
        if(processor!=null&&moitribeclient!=null) {
            final Thread t = new Thread(new Runnable() {
                public void run() {

                    String respmessage = "";
                    Status status = null;
                    HttpsURLConnection urlConnection = null;
                    boolean isnetworkOn = isOnline(moitribeclient.getContext());
                    if (isnetworkOn == true) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.putAll(moitribeclient.getInitialParams());
                        params.putAll(processor.getServerparams());

                        try {
                            // Same single-CA trust setup as in doFileProcess, with the same
                            // fallback to the default socket factory.
                            SSLContext context = null;
                            // Setup Secure Cert
                            try {
                                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                                AssetManager am = VGameUtils.mContext.getApplicationContext().getAssets();
                                InputStream caInput = new BufferedInputStream(am.open("admca.pem"));
                                Certificate ca;
                                try {
                                    ca = cf.generateCertificate(caInput);
                                } finally {
                                    caInput.close();
                                }

                                // Create a KeyStore containing our trusted CAs
                                String keyStoreType = KeyStore.getDefaultType();
                                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                                keyStore.load(null, null);
                                keyStore.setCertificateEntry("ca", ca);

                                // Create a TrustManager that trusts the CAs in our KeyStore
                                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                                tmf.init(keyStore);
                                context = SSLContext.getInstance("TLS");
                                context.init(null, tmf.getTrustManagers(), null);
                            } catch (Exception ex) {
                                context = null;
                                VUtils.logMessage(null, Log.DEBUG, "Error setting Secure Cert: " + ex);
                            }

                            try {
                                URL url = new URL(serverURL);

                                urlConnection = (HttpsURLConnection) url.openConnection();
                                urlConnection.setReadTimeout(15000);
                                urlConnection.setConnectTimeout(15000);
                                urlConnection.setRequestMethod("POST");
                                urlConnection.setDoInput(true);
                                urlConnection.setDoOutput(true);
                                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                                urlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
                                // Matches the params=... body that getPostDataString produces.
                                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                                if (context != null) {
                                    SSLSocketFactory newFactory = context.getSocketFactory();
                                    urlConnection.setSSLSocketFactory(newFactory);
                                }

                                // The writer and stream are closed before the response code is
                                // read, so the whole body is written first.
                                OutputStream stream = urlConnection.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(
                                        new OutputStreamWriter(stream, "UTF-8"));
                                writer.write(getPostDataString(params));
                                writer.flush();
                                writer.close();
                                stream.close();

                                int responseCode = urlConnection.getResponseCode();
                                if (responseCode == HttpURLConnection.HTTP_OK) {
                                    try {
                                        String line;
                                        StringBuffer response = new StringBuffer("");
                                        BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                        while ((line = rd.readLine()) != null) {
                                            response.append(line);
                                        }

                                        rd.close();
                                        respmessage = response.toString();
                                        if (isEncryptionEnabledornot) {
                                            try {
                                                respmessage = VProcess_Req_Res.decode("", respmessage);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        VUtils.logMessage(null, Log.DEBUG, respmessage);
                                        status = GamesStatusCodes.createStatusInstance(0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        status = GamesStatusCodes.createStatusInstance(6);
                                    }
                                } else {
                                    status = GamesStatusCodes.createStatusInstance(6);
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                                status = GamesStatusCodes.createStatusInstance(6);
                            }
                        } catch (Exception e) {
                            status = GamesStatusCodes.createStatusInstance(6);
                            e.printStackTrace();
                        }
                    } else {
                        status = GamesStatusCodes.createStatusInstance(6);
                    }
                    VUtils.logMessage(null, Log.DEBUG, "response : "+respmessage);
                    // Passes mContext, not the client's context; an empty response or a null
                    // mContext makes saveLanguageConfig return without changes.
                    saveLanguageConfig(mContext,respmessage);
                    VPraserUtils.inflateSupportedlangs(respmessage);
                    processor.setStatus(status, respmessage);

                }
            });
            t.start();
        }


    }
}
