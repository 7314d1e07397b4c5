package jxbrowser.impl;

import com.teamdev.jxbrowser.chromium.DownloadHandler;
import com.teamdev.jxbrowser.chromium.DownloadItem;
import com.teamdev.jxbrowser.chromium.events.DownloadEvent;
import com.teamdev.jxbrowser.chromium.events.DownloadListener;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

/**
 * Accepts each offered download, sends it to a fixed destination file and tracks its progress. On
 * completion it calls a consumer with the file and counts down a latch. A thread waiting on the
 * latch is released once the file exists, and the getters expose start and progress state
 * meanwhile.
 */
public class DownloadHandlerImpl implements DownloadHandler {

  private final File destination;
  private final CountDownLatch latch;
  private final Consumer<File> onDownloaded;
  /**
   * Volatile because these are written in download callbacks and read through the getters, which
   * may run on other threads.
   */
  private volatile boolean downloadStarted;
  private volatile int percentComplete;

  public DownloadHandlerImpl(final File destination, final CountDownLatch latch, final Consumer<File> onDownloaded) {
    this.latch = latch;
    this.onDownloaded = onDownloaded;
    this.destination = destination;
  }

  public boolean isDownloadStarted() {
    return downloadStarted;
  }

  public int getPercentComplete() {
    return percentComplete;
  }

  @Override
  public boolean allowDownload(DownloadItem item) {
    // Set before the destination is assigned, so it reports true as soon as a download is offered.
    downloadStarted = true;
    item.setDestinationFile(destination);
    item.addDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadUpdated(DownloadEvent downloadEvent) {
        final DownloadItem downloadItem = downloadEvent.getDownloadItem();
        percentComplete = downloadItem.getPercentComplete();
        // When download has been finished notify user by calling
        // provided listener if file destination exists (download
        // completed successfully).
        if (downloadItem.isCompleted() && destination.exists()) {
          try {
            // If the consumer throws, the finally block still removes the listener and counts
            // down, so a waiter is not left blocked.
            onDownloaded.accept(downloadItem.getDestinationFile());
          } finally {
            // Remove download listener and release the waiting thread.
            downloadItem.removeDownloadListener(this);
            latch.countDown();
          }
        }
      }
    });
    // Every download is allowed; there is no filter.
    return true;
  }

}
