/*
 * Static helpers used across the app: emptiness checks for collections, arrays and text; damage
 * labels built from translations; HTTP metadata headers; device, network, memory and screen
 * queries; file reading, sizing and deletion; time-zone offset conversions; and view, keyboard and
 * dialog helpers. The class has no fields, so calls share no state and can come in any order. A
 * few methods build on others in this class: the damage path uses the localized label, which falls
 * back to the plain description and then the code. The date-formatting overloads all end in the
 * overload that formats a Date with the device's locale settings.
 */
package com.renmeza.model_v2.common;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.Damage2;
import com.jalrorel.www.MoDel.Entities.DateTimeLocal;
import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.controls.dialogs.ExpirationDialogFragment;
import com.renmeza.model_v2.loaders.TranslationsLoader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Final and made only of static methods, so it holds nothing between calls.
 */
@SuppressWarnings("WeakerAccess")
public final class Utils {

    /**
     * Null and size zero count alike as empty; isNotEmpty below is its exact negation.
     */
    public static <E> boolean isNullOrEmpty(java.util.Collection<E> collection) {
        return collection == null || collection.size() == 0;
    }

    public static <E> boolean isNotEmpty(java.util.Collection<E> collection) {
        return collection != null && collection.size() > 0;
    }

    /**
     * Array counterparts of the collection checks: a null array and a zero-length array are both
     * empty.
     */
    public static <E> boolean isNullOrEmpty(E[] array) {
        return array == null || array.length == 0;
    }

    public static <E> boolean isNotEmpty(E[] array) {
        return array != null && array.length > 0;
    }

    /**
     * Separate overloads are needed because a primitive byte[] does not match the generic E[]
     * parameter.
     */
    public static <E> boolean isNullOrEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static <E> boolean isNotEmpty(byte[] array) {
        return array != null && array.length > 0;
    }

    /**
     * splitToken is a regular expression, as String.split treats it, so a token like "." must be
     * escaped. A null source gives null.
     */
    public static String[] splitString(final String sourceString, final String splitToken) {
        if (sourceString == null) {
            return null;
        }

        final String[] result = sourceString.split(splitToken);
        // String.split drops trailing empty parts, so a source made only of separators gives an
        // empty array; for example ",," split on "," yields nothing, and the whole source comes
        // back as one element instead.
        if (result == null || result.length == 0) {
            return new String[] { sourceString };
        }

        return result;
    }

    /**
     * Falls back to the damage code when the description is null or empty.
     */
    public static String getDescription(Damage2 damage) {
        String description = damage.getDescription();
        if (TextUtils.isEmpty(description)) {
            return damage.getCode();
        }
        return description;
    }

    /**
     * Tries the translation for the damage's key first; a null or empty translation falls back to
     * getDescription, so the code is the last resort.
     */
    public static String getLocalizedDescription(Damage2 damage) {
        final String damageTranslation = TranslationsLoader.getDamageTranslation(damage.getTranslationKey());
        return isEmpty(damageTranslation) ? getDescription(damage) : damageTranslation;
    }

    /**
     * Walks up the parent chain, prepending each ancestor's localized label, then appends the
     * damage's own. For C under B under A this gives "A > B > C". The chain must end in a null
     * parent, or the loop does not end.
     */
    public static String getFullDamagePath(Damage2 damage) {
        Damage2 parentDamage = damage.getFDamage2();
        String strPath = "";
        while (parentDamage != null) {
            strPath = getLocalizedDescription(parentDamage) + strPath;
            parentDamage = parentDamage.getFDamage2();
            // A separator goes in only when another ancestor will be prepended, so the path never
            // starts with " > ".
            if (parentDamage != null) {
                strPath = " > " + strPath;
            }
        }
        // With no parents the path is just the damage's own label, with no separator.
        if (strPath.length() > 0) {
            strPath += " > ";
        }
        strPath += getLocalizedDescription(damage);
        return strPath;
    }

    /**
     * Keeps the dot: "photo.jpg" gives ".jpg". A name with no dot makes lastIndexOf return -1, and
     * substring then throws.
     */
    public static String getFileExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf('.'));
    }

    /**
     * Adds five request headers taken from Global. HttpURLConnection refuses new request
     * properties once connected, so call this before connecting.
     */
    public static void fillMetadataHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("DeviceId", Global.getIMEI());
        connection.setRequestProperty("UserName", Global.getUserName());
        connection.setRequestProperty("Version", Global.getAppVersion());
        connection.setRequestProperty("SessionId", Global.getSessionId().toString());
        connection.setRequestProperty("LocalTime", Global.getCurrentTimeString());
    }

    /**
     * Scales by the display density and truncates instead of rounding: 3 dip at density 1.5 is
     * 4.5, which becomes 4.
     */
    public static int getPixelsFromDip(Context context, float dip) {
        float pxFloat = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
        return (int)(pxFloat);
    }

    /**
     * INVISIBLE and GONE both count as not visible.
     */
    public static boolean isViewVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Checks every network the ConnectivityManager reports and returns true if a WIFI or MOBILE
     * network is connected; other network types are ignored.
     */
    public static boolean haveNetworkConnection(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Showing is posted to the view's message queue so it runs after pending work such as
     * attaching the view. Hiding happens at once, using the view's window token.
     */
    public static void setKeyboardVisibility(boolean isVisible, final View view, final Context context) {
        if (isVisible) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                    }
                }
            };
            view.post(runnable);
        }
        else {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Adds file sizes recursively through subfolders. A missing folder gives 0. listFiles returns
     * null for a path that is not a directory, so an existing plain file must not be passed.
     */
    public static long getFolderSize(File folder) {
        long length = 0;
        if (folder.exists()) {
            File[] files = folder.listFiles();

            for (File file : files) {
                if (file.isFile()) {
                    length += file.length();
                }
                else {
                    length += getFolderSize(file);
                }
            }
        }

        return length;
    }

    /**
     * Reads the first line of /proc/meminfo, takes the last run of digits as kilobytes and divides
     * by 1024. For example, "MemTotal: 2048000 kB" gives "2000 MB". An IOException is logged and
     * the empty string is returned.
     */
    public static String getTotalRam() {
        String strRam = "";
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // The loop keeps only the last match, so the value is the final number on the line.
            while(m.find()) {
                value = m.group(1);
            }
            reader.close();

            long totalRam = Long.parseLong(value) / 1024;
            strRam = totalRam + " MB";
        }
        catch (IOException e) {
            EventManager.logException(e, EventLevel.Debug, null);
        }
        return strRam;
    }

    public static String getAvailableRam(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, and integer division by 1048576 truncates: 3221225472 bytes gives
        // "3072 MB".
        long availableMegs = memoryInfo.availMem / 1048576L;
        return availableMegs + " MB";
    }

    /**
     * Lists only the direct non-directory entries and does not descend into subfolders. The folder
     * must be a directory, since listFiles returns null otherwise.
     */
    public static java.util.List<java.io.File> getFilesFromFolder(File folder) {
        java.util.List<java.io.File> result = new java.util.ArrayList<>();
        File[] files = folder.listFiles();
        for (File file : files) {
            if (!file.isDirectory()) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. Each delete's
     * result is ignored, so a failure goes unreported.
     */
    public static void deleteFolderAndContents(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (File file : files) {
                deleteFolderAndContents(file);
            }
        }
        folder.delete();
    }

    /**
     * Size is set in dip. The typeface is loaded from the assets on every call, then applied in
     * bold with a dark grey color.
     */
    public static void setPlateFont(Context context, TextView textView, float fontSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        Typeface currFont = Typeface.createFromAsset(context.getAssets(), "fonts/plate_font.ttf");
        textView.setTypeface(currFont, Typeface.BOLD);
        textView.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Date and time each follow the user's locale and 12/24-hour settings, joined by one space.
     */
    public static String getLocalDateTimeString(Context context, Date dateTime) {
        return DateFormat.getDateFormat(context).format(dateTime) + " " + DateFormat.getTimeFormat(context).format(dateTime);
    }

    /**
     * Passes the stored instant with its offset in minutes; the offset is unboxed here, so it must
     * be non-null.
     */
    public static String getLocalDateTimeString(Context context, DateTimeLocal dateTimeLocal) {
        return getLocalDateTimeString(context, dateTimeLocal.getDateTime(), dateTimeLocal.getOffsetMinutes().intValue());
    }

    /**
     * A null or zero offset formats the date in the device zone unchanged. So zero means "device
     * time", not UTC.
     */
    public static String getLocalDateTimeString(Context context, Date dateTime, Integer offsetMinutes) {
        if (offsetMinutes != null && offsetMinutes != 0) {
            Calendar calLOffsetMinutes = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

            // Move the time from the device's offset to the given offset
            Calendar currentCal = Calendar.getInstance();
            // Uses the device's offset at the present moment, not at dateTime, so the two differ
            // when a DST change lies between them.
            long currentOffset = currentCal.get(Calendar.ZONE_OFFSET) + currentCal.get(Calendar.DST_OFFSET);

            // Shifts the instant so that formatting in the device zone shows the wall time of the
            // given offset. With the device at UTC+2 and an offset of 60, 12:00 UTC moves to 11:00
            // UTC, which the device shows as 13:00, the UTC+1 time.
            long timeInMilliseconds = dateTime.getTime() - currentOffset + offsetMinutes * 60 * 1000;
            calLOffsetMinutes.setTimeInMillis(timeInMilliseconds);
            dateTime = calLOffsetMinutes.getTime();
        }
        return getLocalDateTimeString(context, dateTime);
    }

    public static String getText(android.widget.EditText editText) {
        Editable editable = editText.getText();
        return editable == null ? null : editable.toString();
    }

    /**
     * Keeps the same instant and records the default zone's offset at that date.
     * Date.getTimezoneOffset counts minutes west of UTC, so its sign is flipped: UTC+2 gives -120,
     * stored as 120.
     */
    public static DateTimeLocal getDateTimeLocal(Date updatedAt) {
        if (updatedAt == null) {
            return null;
        }

        DateTimeLocal lUpdatedAt = new DateTimeLocal();
        long milliseconds = updatedAt.getTime();
        Calendar calDateTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        calDateTime.setTimeInMillis(milliseconds);
        lUpdatedAt.setDateTime(calDateTime.getTime());
        lUpdatedAt.setOffsetMinutes(-updatedAt.getTimezoneOffset());
        return lUpdatedAt;
    }

    public static Integer getTimeOffset(Calendar timeZoneCalendar) {
        if (timeZoneCalendar == null) {
            return null;
        }
        // Zone and DST offsets are in milliseconds, and their sum divided by 60000 gives minutes:
        // 3600000 + 3600000 becomes 120.
        long currentOffset = timeZoneCalendar.get(Calendar.ZONE_OFFSET) +
                timeZoneCalendar.get(Calendar.DST_OFFSET);
        return (int)(currentOffset / 60000);
    }

    /**
     * Returns the default zone's offset east of UTC, in minutes, at the given instant; a null date
     * gives null.
     */
    public static Integer getTimeOffset(Date date) {
        if (date == null) {
            return null;
        }
        long milliseconds = date.getTime();
        Calendar calDateTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        calDateTime.setTimeInMillis(milliseconds);
        return -date.getTimezoneOffset();
    }

    /**
     * Reads the whole file into memory in 1 KB chunks. An empty file gives an empty array, while
     * an IOException is logged and gives null.
     */
    public static byte[] ReadBytesFromFile(File file) {
        byte[] bytes = null;
        try {
            InputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readCount = 0;

            while ((readCount = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, readCount);
            }
            inputStream.close();

            bytes = os.toByteArray();
        } catch (IOException ex) {
            EventManager.logException(ex);
        }
        return bytes;
    }

    /**
     * Looks only at the GPS provider; a network location provider being on does not make this
     * true.
     */
    public static boolean isGpsProviderEnabled(final Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Coarse location alone does not count as granted here.
     */
    public static boolean checkLocationPermissions(Context context) {
        // Checks whether fine location permission has been granted
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only null and zero length count as empty; whitespace-only text is not empty.
     */
    public static boolean isEmpty(@Nullable final CharSequence str) {
        return (str == null || str.length() == 0);
    }

    public static boolean isNotEmpty(@Nullable final CharSequence str) {
        return (str != null && str.length() > 0);
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        final int sdk = android.os.Build.VERSION.SDK_INT;
        // setBackground exists only from API 16 (JELLY_BEAN), so older releases need the
        // deprecated call.
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        }
        else {
            view.setBackground(drawable);
        }
    }

    /**
     * Asks for up to Integer.MAX_VALUE running services, so the list is not cut short, and matches
     * on the fully qualified class name.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void setControlTextSize(TextView control) {
        Resources res = control.getContext().getResources();
        // getDimension already returns pixels scaled for the display, so the size is applied in PX
        // units to avoid scaling it twice.
        final float defaultTextSize = res.getDimension(R.dimen.text_size_default_control);
        control.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
    }

    /**
     * Builds one diagnostic line from the display metrics and configuration. For example, a
     * 1080x1920 screen at 420 dpi, 411x683 dp and size normal, long, gives "420dpi, xdpi=…,
     * ydpi=…, 1080x1920 420dp (411dp x 683dp), sw411dp, normal long".
     */
    public static String getScreenInfo(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        int dpCode = dm.densityDpi;
        String density;
        // Density values with no case here fall to the localized "undefined" string resource.
        switch (dpCode)
        {
            case (DisplayMetrics.DENSITY_LOW):
                density = "ldpi";
                break;

            case (DisplayMetrics.DENSITY_MEDIUM):
                density = "mdpi";
                break;

            case (DisplayMetrics.DENSITY_HIGH):
                density = "hdpi";
                break;

            case (DisplayMetrics.DENSITY_XHIGH):
                density = "xhdpi";
                break;

            case (DisplayMetrics.DENSITY_400):
                density = "400dp";
                break;

            case (DisplayMetrics.DENSITY_420):
                density = "420dp";
                break;

            case (DisplayMetrics.DENSITY_560):
                density = "560dp";
                break;

            case (DisplayMetrics.DENSITY_TV):
                density = "tvdpi";
                break;

            case (DisplayMetrics.DENSITY_XXHIGH):
                density = "xxhdpi";
                break;

            case (DisplayMetrics.DENSITY_XXXHIGH):
                density = "xxxhdpi";
                break;

            case (280):
                density = "280dp";
                break;

            case (360):
                density = "360dp";
                break;

            default:
                density = context.getString(R.string.undefined_density);
        }


        Configuration configuration = resources.getConfiguration();
        String screenSize;
        // Masking keeps only the size bits of screenLayout; the long/not-long bits are read
        // separately below.
        switch (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSize = "xlarge";
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSize = "large";
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSize = "normal";
                break;

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSize = "small";
                break;

            default:
                screenSize = "undefined";
        }

        int screenLongCode = configuration.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
        String sizeInfo;
        switch (screenLongCode) {
            case Configuration.SCREENLAYOUT_LONG_NO:
                sizeInfo = "not long";
                break;

            case Configuration.SCREENLAYOUT_LONG_YES:
                sizeInfo = "long";
                break;

            default:
                // An undefined long flag leaves an empty string, so the result then ends in a
                // trailing space.
                sizeInfo = "";
        }

        // Positional indexes let the arguments appear in the output in a different order than they
        // are passed.
        return String.format("%1$ddpi, xdpi=%2$s, ydpi=%3$s, %6$dx%7$d %8$s (%4$sdp x %5$sdp), sw%9$ddp, %10$s %11$s",
                dpCode, dm.xdpi, dm.ydpi, configuration.screenWidthDp, configuration.screenHeightDp,
                dm.widthPixels, dm.heightPixels, density, configuration.smallestScreenWidthDp, screenSize, sizeInfo);
    }

    /**
     * Sets the list's height to the sum of its item heights so it can sit inside a scrolling
     * parent without scrolling itself. Does nothing when the list has no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0 ; i < listAdapter.getCount() ; i++) {
            // A fresh view is built for each item, with no recycled view, and measured
            // unconstrained; measure(0, 0) means an UNSPECIFIED spec of size 0.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between items, hence count - 1: three items of 100 px with 2 px
        // dividers give 304. With no items this term goes negative.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * When no layout is given, the scroll view's first child is used. The height is read in a
     * global-layout callback because measured sizes are not known until a layout pass has run.
     */
    public static void setScrollViewHeightBasedOnChildren(final ScrollView scroll, ViewGroup layout) {
        if (layout == null) {
            layout = (ViewGroup) scroll.getChildAt(0);
        }

        final ViewGroup layoutToCheck = layout;

        final ViewTreeObserver vto = layoutToCheck.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it runs once; the layout change it triggers
                // would otherwise fire it again.
                layoutToCheck.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = layoutToCheck.getMeasuredHeight();
                // If the content is taller, only the minimum height grows; otherwise the scroll
                // view is shrunk to exactly the content height.
                if (scroll.getHeight() < height) {
                    scroll.setMinimumHeight(height);
                    scroll.invalidate();
                }
                else {
                    ViewGroup.LayoutParams params = scroll.getLayoutParams();
                    params.height = height;
                    scroll.setLayoutParams(params);
                    scroll.requestLayout();
                }
            }
        });
    }

    /**
     * Looks the fragment up in the framework FragmentManager, not the support one.
     */
    public static void dismissDialogFragmentByTag(Activity activity, String tag) {
        Fragment dialogFragment = activity.getFragmentManager().findFragmentByTag(tag);
        dismissDialogFragmentByTag(dialogFragment);
    }

    /**
     * Only DialogFragment instances are dismissed. State loss is allowed, so the call works after
     * the activity has saved its state. Any exception while dismissing is swallowed.
     */
    private static void dismissDialogFragmentByTag(Fragment dialogFragment) {
        if (dialogFragment != null && dialogFragment instanceof DialogFragment) {
            try {
                ((DialogFragment) dialogFragment).dismissAllowingStateLoss();
            } catch (Exception ignore) { }
        }
    }

    /**
     * Uppercases the first character and lowercases the rest, so "hELLO wORLD" gives "Hello
     * world". Null or empty input comes back unchanged. Both case changes use the default locale.
     */
    public static String toCamelCase(String str) {
        String result = str;
        if (Utils.isEmpty(str)) {
            return result;
        }
        else if (str.length() == 1) {
            result = str.toUpperCase();
        }
        else {
            String firstLetter = str.substring(0, 1).toUpperCase();
            result = firstLetter + str.substring(1).toLowerCase();
        }
        return result;
    }

    public static void copyCalendar(Calendar source, Calendar destination) {
        // Copies only the instant; the destination keeps its own time zone and other settings.
        destination.setTimeInMillis(source.getTimeInMillis());
    }

    /**
     * Compares dot-separated parts as integers, so "1.9" is lower than "1.10". Only the parts both
     * strings have are compared, so "1.2" against "1.2.1" gives false. A non-numeric part throws
     * NumberFormatException, and null or empty input gives false.
     */
    public static boolean isNewVersionHigher(String current, String newVersion) {
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(newVersion)) {
            return false;
        }

        String[] currentVer = current.split("\\.");
        String[] newVer = newVersion.split("\\.");
        int loopVer = Math.min(currentVer.length, newVer.length);
        for (int i = 0; i < loopVer; i++) {
            int intCurrent = Integer.valueOf(currentVer[i]);
            int intNew = Integer.valueOf(newVer[i]);
            if (intCurrent < intNew) {
                return true;
            }
            else if (intCurrent > intNew) {
                return false;
            }
        }
        return false;
    }

    public static Spanned fromHtml(String source) {
        // From API 24 the mode argument is required; legacy mode keeps the older behavior of the
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        else {
            @SuppressWarnings("deprecation")
            Spanned result = Html.fromHtml(source);
            return result;
        }
    }

    public static String getControlKey(String form, String controlGroup, String control) {
        // Joins the parts with dots into "form.group.control"; a null part appears as the text
        // "null".
        return String.format("%s.%s.%s", form, controlGroup, control);
    }

    /**
     * Resolves a string resource by name at runtime. An unknown name makes getIdentifier return 0,
     * and getString then throws Resources.NotFoundException.
     */
    public static String getStringFromResourcesByName(String resourceName, Context context) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(resourceName, "string", packageName);
        return context.getString(resId);
    }

    public static String getLocaleCode(Context context) {
        Locale currentLocale;
        // From API 24 the configuration holds a list of locales, and the first one is taken as the
        // primary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = context.getResources().getConfiguration().getLocales().get(0);
        }
        else {
            @SuppressWarnings("deprecation")
            Locale locale = context.getResources().getConfiguration().locale;
            currentLocale = locale;
        }

        // Gives "en-US", for example; a locale with no country ends in a bare dash, as in "en-".
        return currentLocale.getLanguage() + "-" + currentLocale.getCountry();
    }

    public static String getLocaleName() {
        // Uses the JVM default locale, not the context's configuration, and turns "en_US" into
        // "en-US"; any variant part is kept.
        String localeName = Locale.getDefault().toString();
        localeName = localeName.replace("_","-");
        return localeName;
    }

    /**
     * The context must be an Activity, since it is cast to one. The dialog is shown only when the
     * cache reports the vehicle's password as expired.
     */
    public static void checkPasswordExpiration(long vehicleId, Context context) {
        if (EntityCache.getInstance().isVehiclePasswordExpired(vehicleId)) {
            /*
             * open expiration dialog
             */
            Activity activity = (Activity)context;
            ExpirationDialogFragment expirationDialogFrag = (ExpirationDialogFragment)activity.getFragmentManager()
                    .findFragmentByTag("expirationDialogFrag");

            // The tag lookup stops a second dialog from stacking on one already shown; a new one
            // opens only if none exists or its dialog is no longer showing.
            if (expirationDialogFrag == null || !expirationDialogFrag.getDialog().isShowing()) {
                DialogFragment dialogFragment = ExpirationDialogFragment.newInstance(vehicleId);
                dialogFragment.show(activity.getFragmentManager(), "expirationDialogFrag");
            }
        }
    }

    /**
     * Closes the stream if there is one. A close error is logged, not thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Only an IOException is caught and logged; runtime exceptions from close still propagate.
        try {
            closeable.close();
        } catch (IOException e) {
            EventManager.logException(e);
        }
    }
}
