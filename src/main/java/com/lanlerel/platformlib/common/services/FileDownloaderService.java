/*
 * Bridges native download requests to Android: foreground downloads become job objects (to file,
 * to memory, to stream, or a decoded picture) that run at most four at a time, while background
 * downloads go through the system DownloadManager. Every foreground request passes through
 * handleDownload, which either starts the job and records it in jobs or parks it in waitingJobs.
 * Once finishedDownload is called with a job, it frees that slot and starts the queued job with
 * the lowest id. Both SparseArrays are shared state guarded by the instance lock. onCreate must
 * run before any background method, because it fetches the DownloadManager.
 */
package com.lanlerel.platformlib.common.services;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.filedownloader.FileDownloaderJobBase;
import com.lanlerel.platformlib.common.filedownloader.FileDownloaderToFileJob;
import com.lanlerel.platformlib.common.filedownloader.FileDownloaderToMemoryJob;
import com.lanlerel.platformlib.common.filedownloader.FileDownloaderToStreamJob;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.FileDownloaderInterface;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FileDownloaderService extends PlatformLibService implements FileDownloaderInterface {
    // PRIVATE STATICS const

    private static final String TAG = "FileDownloader";

    /**
     * Status codes reported in DownloadInfo.m_Status by backgroundDownloadQuery; native code
     * receives these integers, not DownloadManager's own STATUS values.
     */
    private static final int BACKGROUND_DOWNLOAD_STATUS_DOWNLOADING = 0;
    private static final int BACKGROUND_DOWNLOAD_STATUS_SUCCESSFUL = 1;
    private static final int BACKGROUND_DOWNLOAD_STATUS_PAUSED = 2;
    private static final int BACKGROUND_DOWNLOAD_STATUS_FAILED_STORAGE = 3;
    private static final int BACKGROUND_DOWNLOAD_STATUS_FAILED_GENERAL = 4;

    /**
     * Cap on entries in jobs; handleDownload queues the fifth and later concurrent requests in
     * waitingJobs.
     */
    private static final int MAX_PARALLEL_DOWNLOADS = 4;
    // PRIVATE DATA

    private  SparseArray<FileDownloaderJobBase> jobs;
    /**
     * Running jobs live in jobs and queued ones in waitingJobs, both keyed by job id and touched
     * only from synchronized methods or from startDownloadJob, which only those methods call.
     */
    private  SparseArray<FileDownloaderJobBase> waitingJobs;
    
    /**
     * Null until onCreate runs; backgroundDownloadToFile, backgroundDownloadQuery and
     * backgroundDownloadCancel all dereference it.
     */
    private DownloadManager m_DownloadManager;
    
    // STATIC STRUCTS
    
    public static class DownloadInfo
    {
    	/**
    	 * Id assigned by DownloadManager, the value backgroundDownloadCancel expects.
    	 */
    	public long m_Id;
    	public String m_Uri;
    	public long m_TotalSize;
    	public long m_Downloaded;
    	/**
    	 * One of the BACKGROUND_DOWNLOAD_STATUS_* codes; it stays at the int default 0
    	 * (downloading) if the system reports a status outside the mapped cases.
    	 */
    	public int m_Status;
    	/**
    	 * Set only for successful downloads, as the path part of the local URI; null otherwise.
    	 */
    	public String m_DownloadPath;
    }

    public FileDownloaderService()
    {
        jobs = new SparseArray<FileDownloaderJobBase>();
    	waitingJobs = new SparseArray<FileDownloaderJobBase>();
    }
    
    @Override
    public String getInterfaceName() {
        return FileUtils.getFileExtension(FileDownloaderInterface.class.getName());
    }

    @Override
    public void onCreate(Bundle iSavedInstanceState) {
    	super.onCreate(iSavedInstanceState);
    	m_DownloadManager = (DownloadManager)m_Activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public void downloadToFile(String iUrl, String iDownloadPath, String iPostData, int iOffset, int iCallbackId) {
        // iPostData must be non-null because getBytes is called on it; the bytes use the platform
        // default charset.
        FileDownloaderJobBase job = new FileDownloaderToFileJob(this, iUrl, iDownloadPath, iPostData.getBytes(), iOffset, iCallbackId);
        handleDownload(job);
    }

    @Override
    public void downloadToMemory(String iUrl, String iPostData, final int iCallbackId) {
        FileDownloaderToMemoryJob.FinishedCallback callback = new FileDownloaderToMemoryJob.FinishedCallback() {
            @Override
            public void OnFinished(byte[] iData) {
                // Result code 0 hands the downloaded bytes to native code unchanged.
                Native.onCallback(iCallbackId, 0, iData);
            }
        };

        FileDownloaderToMemoryJob job = new FileDownloaderToMemoryJob(this, iUrl, iPostData.getBytes(), iCallbackId, callback);
        handleDownload(job);
    }
    
    @Override
    public void downloadToMemoryByteArray(String iUrl, byte[] iPostData, final int iCallbackId) {
        FileDownloaderToMemoryJob.FinishedCallback callback = new FileDownloaderToMemoryJob.FinishedCallback() {
            @Override
            public void OnFinished(byte[] iData) {
                Native.onCallback(iCallbackId, 0, iData);
            }
        };

        // Unlike downloadToMemory, the post body is passed through as raw bytes with no charset
        // conversion.
        FileDownloaderToMemoryJob job = new FileDownloaderToMemoryJob(this, iUrl, iPostData, iCallbackId, callback);
        handleDownload(job);
    }

    @Override
    public void downloadToStream(String iUrl, String iHeaders, String iPostData, int iCallbackId) {
        // Headers arrive as one pipe-separated string: "A: 1|B: 2" becomes two entries, "A: 1"
        // becomes one, and an empty string leaves the array null.
        String [] arrayOfHeaders = null;
        if (iHeaders.length() > 0) {
            if (iHeaders.indexOf('|') != -1) {
                // split takes a regex, so the pipe is escaped; unescaped it would split between
                // every character.
                arrayOfHeaders = iHeaders.split("\\|");
            }
            else {
                arrayOfHeaders = new String[1];
                arrayOfHeaders[0] = iHeaders;
            }
        }
        FileDownloaderJobBase job = new FileDownloaderToStreamJob(this, iUrl, arrayOfHeaders, iPostData.getBytes(), iCallbackId);
        handleDownload(job);
    }

    @Override
    public void downloadPicture(String iUrl, final int iCallbackId) {
        FileDownloaderToMemoryJob.FinishedCallback callback = new FileDownloaderToMemoryJob.FinishedCallback() {
            @Override
            public void OnFinished(byte[] iData) {
                // decodeByteArray returns null for data it cannot decode, which is reported to
                // native code as result code 1 with no payload.
                Bitmap bm = BitmapFactory.decodeByteArray(iData, 0, iData.length);
                if (bm == null) {
                    Log.d(TAG, "Image conversion failed, data length: " + iData.length);
                    Native.onCallback(iCallbackId, 1, null);
                }
                else
                {
                   int width = bm.getWidth();
                   int height = bm.getHeight();

                   //RGBA32 and 4 bytes for width/height pack
                   int bufferSize = width * height * 4 + (2 + 2);

                   // Example: a 2x3 image needs 2*3*4 + 4 = 28 bytes, laid out as a big-endian
                   // short width, a big-endian short height, then one int per pixel.
                   ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
                   buffer.putShort((short)width);
                   buffer.putShort((short)height);


                   // Rows are the outer loop, so pixels are written top row first, left to right;
                   // getPixel takes (x, y), hence (j, i).
                   for (int i = 0; i < height; ++i) {
                       for (int j = 0; j < width; ++j) {
                           int pixelColor = bm.getPixel(j, i);
                           int a = Color.alpha(pixelColor);

                           // fully transparent pixels are written as opaque
                           if (a == 0) {
                               a = 0xFF;
                           }

                           int r = Color.red(pixelColor);
                           int g = Color.green(pixelColor);
                           int b = Color.blue(pixelColor);

                           //RGBA32
                           int dataToPut = (r  <<  24) + (g  << 16) + (b  << 8) + a;

                           // Each channel is 0-255, so the shifts fill separate bytes. With red at
                           // 200 the int is negative, but putInt still writes the bytes R, G, B, A
                           // in that order.
                           buffer.putInt(dataToPut);
                       }
                   }

                   // rewind moves the position back to 0, so get copies the whole buffer, size
                   // header included, into a heap array.
                   byte[] imageData = new byte[bufferSize];
                   ((Buffer) buffer).rewind();
                   buffer.get(imageData);

                   Native.onCallback(iCallbackId, 0, imageData);
                }
            }
        };

        // Picture requests send no post body.
        FileDownloaderToMemoryJob job = new FileDownloaderToMemoryJob(this, iUrl, null, iCallbackId, callback);
        handleDownload(job);
    }

    /**
     * A queued job is removed from waitingJobs, marked cancelled and then started like any other,
     * so it enters jobs. A running job is only marked cancelled and stays in jobs until
     * finishedDownload removes it. Unknown ids are only logged.
     */
    @Override
    synchronized public void cancelDownload(int jobId) {
        FileDownloaderJobBase waitingJob = waitingJobs.get(jobId);
        if (waitingJob != null) {
            waitingJobs.remove(jobId);
            waitingJob.cancelJob();
            startDownloadJob(waitingJob);
        }
        else {
            FileDownloaderJobBase job = jobs.get(jobId);
            if (job != null) {
                job.cancelJob();
            }
            else {
                Log.d(TAG, "cancelDownload. Job: " + jobId + " not found");
            }
        }
    }

    @Override
    public void backgroundDownloadToFile(String iUrl, String iDownloadPath)
    {
    	// Remove destination file if it exists
    	File outFile = new File(iDownloadPath);
    	if (outFile.exists())
    		outFile.delete();
    	
        // The id returned by enqueue is discarded; callers learn ids from backgroundDownloadQuery.
        // The request is titled with the app's label.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(iUrl));
        request.setDestinationUri(Uri.parse(outFile.toURI().toString()));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI| DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(false);
        request.setTitle(m_Activity.getApplicationInfo().loadLabel(m_Activity.getPackageManager()).toString());
        m_DownloadManager.enqueue(request);
    }

    /**
     * Reports every row of an unfiltered DownloadManager query as DownloadInfo objects. They reach
     * native code as an Object[] with result code 0.
     */
    @Override
    public void backgroundDownloadQuery(final int iCallbackId) {
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = m_DownloadManager.query(query);
        
        // moveToFirst returns false on an empty cursor, so the loop is skipped and an empty array
        // is reported.
        boolean hasData = cursor.moveToFirst();
        ArrayList<DownloadInfo> downloadItems = new ArrayList<DownloadInfo>();
        while(hasData)
        {
        	DownloadInfo info = new DownloadInfo();
        	info.m_Id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        	info.m_Uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

            // read download status
            try {
                info.m_TotalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                info.m_Downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int downloadReason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

                switch (downloadStatus) {
                    case DownloadManager.STATUS_RUNNING:
                    case DownloadManager.STATUS_PENDING:
                        info.m_Status = BACKGROUND_DOWNLOAD_STATUS_DOWNLOADING;
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL: {
                        String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        String path = Uri.parse(localUri).getPath();
                        info.m_DownloadPath = path;
                        info.m_Status = BACKGROUND_DOWNLOAD_STATUS_SUCCESSFUL;
                        break;
                    }
                    case DownloadManager.STATUS_PAUSED:
                        info.m_Status = BACKGROUND_DOWNLOAD_STATUS_PAUSED;
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // Insufficient space is reported without removing the download. Any other
                        // failure removes it from DownloadManager, yet it still appears in this
                        // report as FAILED_GENERAL.
                        if (downloadReason == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
                            info.m_Status = BACKGROUND_DOWNLOAD_STATUS_FAILED_STORAGE;
                        } else {
                            info.m_Status = BACKGROUND_DOWNLOAD_STATUS_FAILED_GENERAL;
                            backgroundDownloadCancel(info.m_Id);
                        }
                        break;
                }
            }
            catch (Exception e) {
                // Any exception while reading a row marks it failed and removes the download.
                // Examples are a column index of -1 or a null local URI passed to Uri.parse.
                info.m_Status = BACKGROUND_DOWNLOAD_STATUS_FAILED_GENERAL;
                backgroundDownloadCancel(info.m_Id);
            }

            downloadItems.add(info);
        	hasData = cursor.moveToNext();
        }
        
        // Closed before the callback; every DownloadInfo already holds primitives and Strings read
        // from the cursor.
        cursor.close();

        Native.onCallback(iCallbackId, 0, downloadItems.toArray());
    }

    @Override
    public void backgroundDownloadCancel(long iDownloadId) {
    	m_DownloadManager.remove(iDownloadId);
    }

    public Context getContext() {
        return m_Activity;
    }

    /**
     * Frees the finished job's slot and, if anything is queued, starts the job with the smallest
     * id. SparseArray keeps keys sorted, so valueAt(0) is the lowest key. Example: with ids 7 and
     * 3 waiting, 3 starts first.
     */
    synchronized public void finishedDownload(FileDownloaderJobBase job) {
        jobs.remove(job.getJobId());

        if (waitingJobs.size() > 0) {
            // take first waiting job
            FileDownloaderJobBase waitingJob = waitingJobs.valueAt(0);
            waitingJobs.remove(waitingJob.getJobId());

            // start this job
            startDownloadJob(waitingJob);
        }
    }

    /**
     * Example: with four jobs running, a fifth goes to waitingJobs and starts only when
     * finishedDownload is called for one of the four.
     */
    synchronized private void handleDownload(FileDownloaderJobBase job) {
        if (jobs.size() < MAX_PARALLEL_DOWNLOADS) {
            startDownloadJob(job);
        }
        else {
            waitingJobs.put(job.getJobId(), job);
        }
    }

    /**
     * Not synchronized itself; every caller shown already holds the instance lock. The job is
     * started before it is recorded in jobs.
     */
    private void startDownloadJob(FileDownloaderJobBase job) {
        job.start();
        jobs.put(job.getJobId(), job);
    }
}
