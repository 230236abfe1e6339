/*
 * Reads every image from MediaStore into per-folder buckets plus one leading all-photos bucket,
 * newest first. It splits a photo list into local-day groups and flattens those into display rows:
 * a date marker row, then rows of up to four photos. It formats a date as today, yesterday, or a
 * current-year or other-year pattern. The date fields compared by formatDate are captured once,
 * when the instance is created. An instance also owns a memory thumbnail cache and a disk cache.
 */
package com.cydelor.gallery.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.melnetor.util.LogUtil;
import com.cydelor.gallery.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GalleryUtil {
    public DiskCache diskCache;
    private Context context;
    private LruCache<String, Bitmap> thumbnailCache;
    /**
     * Today and yesterday are fixed when this object is built, so an instance that lives past
     * midnight keeps the old keys.
     */
    Date currentDate = new Date(System.currentTimeMillis());
    String todayStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(currentDate);
    String currentYear = todayStr.split("-")[0];
    String currentMonth = todayStr.split("-")[1];
    String currentDay = todayStr.split("-")[2];
    String todayKey = currentYear + "-" + currentMonth + "-" + currentDay;
    /**
     * Field initialisers run in order, so currentDate is already set here.
     */
    String yesterdayKey = formatYesterday(currentDate);
    String language = Locale.getDefault().getLanguage();

    private static String formatYesterday(Date today) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // DAY_OF_MONTH arithmetic rolls over month and year boundaries, so the first day of a
        // month yields the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }

    public static List<GalleryUtil.BucketInfo> loadBuckets(ContentResolver resolver) {
        LogUtil.startTimer("temp");
        List<GalleryUtil.BucketInfo> buckets = new ArrayList<>();
        final String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        final String selection = MediaStore.Images.Media.MIME_TYPE + " like ?";
        final String[] selectionArgs = {"image/%"};
        // Sorted newest first, so the first row seen for each bucket is its newest photo, which
        // becomes the cover.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

        if (cursor == null) {
            try{
                cursor.close();
            }catch (Exception e){

            }

            return buckets;
        }
        // The all-photos bucket's count is the total number of rows, fixed before the loop.
        final int totalCount = cursor.getCount();

        HashMap<Integer, GalleryUtil.BucketInfo> bcmap = new HashMap<>();
        // On an empty cursor totalCount is 0 and the loop body never runs.
        cursor.moveToFirst();
        GalleryUtil.BucketInfo bucket = new GalleryUtil.BucketInfo();
        bucket.displayName = "All photos";
        bucket.bucketId = -4097;
        bucket.photos = new ArrayList<>();
        bucket.count = totalCount;
        for (int i = 0; i < totalCount; i++) {
            GalleryUtil.PhotoInfo photo = new GalleryUtil.PhotoInfo();
            // Column indices follow the projection order: 0 data path, 1 date added, 2 id, 3
            // bucket id, 4 bucket name.
            String path = cursor.getString(0);
            photo.path = path;
            photo.dateAdded = cursor.getLong(1);
            photo.photoId = cursor.getInt(2);
            int bucketId = cursor.getInt(3);
            photo.bucketId = bucketId;
            String bucketDisplayName = cursor.getString(4);

            // The first photo seen for a bucket creates it and sets its cover, and the bucket is
            // appended in first-seen order.
            if (!bcmap.containsKey(bucketId)) {
                GalleryUtil.BucketInfo bucketInfo = new GalleryUtil.BucketInfo();
                bucketInfo.displayName = bucketDisplayName;
                bucketInfo.bucketId = bucketId;
                bucketInfo.coverPath = path;
                bucketInfo.photos = new ArrayList<>();
                bucketInfo.photos.add(photo);
                bucketInfo.count = bucketInfo.photos.size();

                bcmap.put(bucketId, bucketInfo);
                buckets.add(bucketInfo);
            } else {
                // The bucket is removed and re-added at its old index, so buckets keep the order
                // in which they first appeared.
                GalleryUtil.BucketInfo bi = bcmap.remove(bucketId);
                int index = 0;
                if (buckets.contains(bi)) {
                    index = buckets.indexOf(bi);
                    buckets.remove(index);
                }
                bi.displayName = bucketDisplayName;
                bi.bucketId = bucketId;
                bi.photos.add(photo);
                bi.count = bi.photos.size();

                bcmap.put(bucketId, bi);
                buckets.add(index, bi);
            }

            // The all-photos cover is the first (newest) path.
            if (TextUtils.isEmpty(bucket.coverPath)) {
                bucket.coverPath = path;
            }
            bucket.photos.add(photo);

            cursor.moveToNext();
        }

        try{
            cursor.close();
        }catch (Exception e){

        }


        LogUtil.stopTimer("temp");
        // Puts the all-photos bucket ahead of all folder buckets.
        buckets.add(0, bucket);
        return buckets;
    }


    public static class BucketInfo implements Parcelable {
        public int bucketId = -1;
        public int count = 0;
        public String displayName = "";
        public String coverPath = "";
        public List<PhotoInfo> photos = new ArrayList<>();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in BucketInfo(Parcel).
            dest.writeInt(this.bucketId);
            dest.writeInt(this.count);
            dest.writeString(this.displayName);
            dest.writeString(this.coverPath);
            dest.writeList(this.photos);
        }

        public BucketInfo() {
        }

        public BucketInfo(Parcel in) {
            this.bucketId = in.readInt();
            this.count = in.readInt();
            this.displayName = in.readString();
            this.coverPath = in.readString();
            this.photos = new ArrayList<>();
            // PhotoInfo's class loader is needed so readList can rebuild the Parcelable elements.
            in.readList(this.photos, PhotoInfo.class.getClassLoader());
        }

        public static final Parcelable.Creator<BucketInfo> CREATOR = new Creator<BucketInfo>() {

            @Override
            public BucketInfo createFromParcel(Parcel source) {
                return new BucketInfo(source);
            }

            @Override
            public BucketInfo[] newArray(int size) {
                return new BucketInfo[size];
            }
        };
    }

    /**
     * Two PhotoInfo objects are equal when their paths are equal.
     */
    public static class PhotoInfo implements Parcelable {
        public String path;
        public long dateAdded;
        public int photoId;
        public int bucketId;

        @Override
        public boolean equals(Object o) {
            if (o instanceof PhotoInfo) {
                return isSamePath((PhotoInfo) o);
            }
            return super.equals(o);
        }

        private boolean isSamePath(PhotoInfo o) {
            if (o == null) {
                return false;
            }
            return this.path.equals(o.path);
        }

        public PhotoInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in PhotoInfo(Parcel).
            dest.writeLong(this.dateAdded);
            dest.writeInt(this.photoId);
            dest.writeInt(this.bucketId);
            dest.writeString(this.path);
        }

        public PhotoInfo(Parcel in) {
            this.dateAdded = in.readLong();
            this.photoId = in.readInt();
            this.bucketId = in.readInt();
            this.path = in.readString();
        }

        public static final Parcelable.Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {

            @Override
            public PhotoInfo createFromParcel(Parcel source) {
                return new PhotoInfo(source);
            }

            @Override
            public PhotoInfo[] newArray(int size) {
                return new PhotoInfo[size];
            }
        };
    }

    public GalleryUtil(Context context) {
        this.context = context;
        this.thumbnailCache = new LruCache<String, Bitmap>(4*1024*1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                // Weighs each entry in kilobytes of pixel data. A 200x200 ARGB_8888 bitmap has 800
                // row bytes, so 800*200/1024 = 156.
                return (value.getRowBytes() * value.getHeight()) / 1024;
            }
        };


        // The disk cache is limited to 20 MB and is null if the thumbnails directory cannot be
        // written.
        this.diskCache = DiskCache.open(context, DiskCache.getCacheFile(context, "thumbnails"), (long)20*1024*1024);
    }

    /**
     * Both timestamps are in seconds.
     */
    public static boolean isSameDay(long time1, long time2) {
        // Returns false when the delta falls outside the window. Otherwise it scales both second
        // values to milliseconds and compares their local day indices.
        long delta = time1 - time2;
        if (delta < 24 * 3600 * 1000 && delta > -24 * 3600 * 1000) {
            long dayIndexA = dayIndex(time1*1000);
            long dayIndexB = dayIndex(time2*1000);
            return dayIndexA == dayIndexB;
        }
        return false;
    }


    private static long dayIndex(long ms) {
        TimeZone timeZone = TimeZone.getDefault();
        // convert to local time ms
        ms += timeZone.getOffset(ms);
        // Integer division gives whole local days since the epoch.
        return ms / (24 * 3600 * 1000);
    }

    /**
     * Groups by comparing each photo with the first photo of the current group, so same-day photos
     * must be adjacent, as in loadBuckets' newest-first order.
     */
    public static ArrayList<ArrayList<PhotoInfo>> groupByDay(List<PhotoInfo> photos) {
        ArrayList<ArrayList<PhotoInfo>> photosGroup = new ArrayList<>();
        ArrayList<PhotoInfo> photosDay = new ArrayList<>();
        // Starting at 0 opens group 0 on the first photo for any timestamp outside the epoch's
        // local day.
        long lastEntryTime = 0;
        int max = photos.size();
        int entryCount = -1;
        for (int i = 0; i < max; ++i) {
            PhotoInfo entry = photos.get(i);
            long currentEntryTime = entry.dateAdded;
            if (isSameDay(lastEntryTime, currentEntryTime) == false) {
                entryCount++;
                photosDay = new ArrayList<>();
                photosGroup.add(photosDay);
                lastEntryTime = currentEntryTime;
            }
            // Every group receives a photo as soon as it is created, so no group returned here is
            // empty.
            photosDay = photosGroup.get(entryCount);
            photosDay.add(photos.get(i));
        }
        return photosGroup;
    }

    public static ArrayList<ArrayList<PhotoInfo>> buildRows(ArrayList<ArrayList<PhotoInfo>> photosGroup) {
        ArrayList<ArrayList<PhotoInfo>> photosMatrixByDay = new ArrayList<>();
        for (int i = 0; i < photosGroup.size(); ++i) {
            ArrayList<PhotoInfo> dayPhotos = photosGroup.get(i);

            ArrayList<PhotoInfo> dayRow = new ArrayList<>();
            // Needs a non-empty day group. Each day yields a marker row, then chunks of four: 9
            // photos give marker, 4, 4, 1.
            dayRow.add(new PhotoDateInfo(dayPhotos.get(0).dateAdded));
            photosMatrixByDay.add(dayRow);
            int j = 0;
            while (j*4 < dayPhotos.size()) {
                ArrayList<PhotoInfo> photosMatrix = new ArrayList<>();
                for (int m = 0; m < 4; ++m) {
                    int idx = j * 4 + m;
                    if (idx >= dayPhotos.size()) {
                        break;
                    }
                    photosMatrix.add(dayPhotos.get(idx));
                }
                photosMatrixByDay.add(photosMatrix);
                ++j;
            }
        }
        return photosMatrixByDay;
    }

    /**
     * An empty row, or a row starting with a PhotoDateInfo marker (photoId -100), counts as a date
     * row.
     */
    public static boolean isDateGroup(List<PhotoInfo> photoInfos){
        if (photoInfos.size() <= 0){
            return true;
        }else if (photoInfos.get(0).photoId == -100){
            return true;
        } else {
            return false;
        }
    }

    /**
     * dateAdded is used directly as milliseconds. The default-locale yyyy-MM-dd form is matched
     * against the today and yesterday keys, then the year decides between the two format
     * resources.
     */
    public String formatDate(long dateAdded) {
        long ms_date = dateAdded;
        String dateText = null;
        Date date = new Date(ms_date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sdf.format(date);


        String format = null;
        if(todayKey.equals(dateStr)){
            dateText = context.getString(R.string.today);
        } else if (yesterdayKey.equals(dateStr)) {
            dateText = context.getString(R.string.yesterday);
        }else if(currentYear.equals(dateStr.split("-")[0])){
            format = context.getString(R.string.currYear_format_str);
            dateText = new SimpleDateFormat(format, Locale.getDefault()).format(date);
            dateText = capitalize(dateText);
            // For Portuguese, the "-feira" suffix is dropped from weekday names.
            if (language.equalsIgnoreCase("pt")){
                dateText = dateText.replace("-feira","");
            }
        }else{
            format = context.getString(R.string.otherYear_format_str);
            dateText = new SimpleDateFormat(format, Locale.getDefault()).format(date);
            dateText = capitalize(dateText);
            if (language.equalsIgnoreCase("pt")){
                dateText = dateText.replace("-feira","");
            }
        }

        // Formats again without capitalising when the text came out empty.
        if (TextUtils.isEmpty(dateText) && format != null){
            dateText = new SimpleDateFormat(format, Locale.getDefault()).format(date);
        }
        return dateText;
    }

    public static String capitalize(String input) {
        try {
            // Uppercases the first character. For empty or null input the substring call throws,
            // and the input is returned unchanged.
            String output = input.substring(0, 1).toUpperCase() + input.substring(1);
            return output;
        }catch (Exception e){
            return input;
        }
    }

    /**
     * A marker row that buildRows places before each day's photos. isDateGroup recognises it by
     * photoId -100.
     */
    public static class PhotoDateInfo extends PhotoInfo {
        public PhotoDateInfo(long dateAdded) {
            this.dateAdded = dateAdded;
            this.photoId = -100;
            this.path = "photoDataInfo";
        }
    }
}
