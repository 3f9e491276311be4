package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

final class CreatePlayerThread
extends Thread {
    private final String url;
    private final CopyableTable item;
    private final String tag;
    private final StreamPlayer owner;

    CreatePlayerThread(StreamPlayer owner, String url, CopyableTable item, String tag) {
        this.owner = owner;
        this.url = url;
        this.item = item;
        this.tag = tag;
    }

    public final void run() {
        boolean encrypted = false;
        String playUrl = url;
        if (owner.active) {
            owner.services.lookup("FdloadAppIntf");
        }
        Storage storage = null;
        try {
            String contentType = "video/3gp";
            if (!playUrl.startsWith("rtsp://")) {
                Utils utils = (Utils)owner.services.lookup("UtilsIntf.class.getName()");
                if (playUrl.startsWith("file://")) {
                    // An item with a "cfilekey" opens storage keyed by that number's decimal text
                    // and is marked encrypted, which later forces the stream fallback.
                    Long fileKey = (Long)item.get("cfilekey");
                    if (fileKey != null) {
                        storage = utils.openStorageFrom(fileKey.toString().getBytes());
                        encrypted = true;
                    } else {
                        storage = utils.openStorage();
                    }
                } else if (playUrl.startsWith("rms://")) {
                    storage = utils.openCache();
                } else {
                    storage = utils.openTempStorage();
                }
                contentType = storage.getMimeType(playUrl);
            } else if (tag != null) {
                // Inserts "jig_ts_<tag>." in front of the text after the last character with code
                // 47; PlayList.play passes the "ts" offset or "0" as the tag, so an item with ts
                // 1500 gets "jig_ts_1500." before its file name.
                String fileName = playUrl.substring(playUrl.lastIndexOf(47) + 1);
                String taggedName = new StringBuffer().append("jig_ts_").append(tag).append(".").append(fileName).toString();
                playUrl = new StringBuffer().append(playUrl.substring(0, playUrl.lastIndexOf(47) + 1)).append(taggedName).toString();
                owner.log.writeListeners(new StringBuffer().append("jp.play: rtsp url=").append(playUrl).toString());
            }
            try {
                System.gc();
                owner.trace.unlock("MinezoPlayerIntf.playercreate");
                synchronized (this) {
                    if (encrypted) {
                        throw new Exception("Encrypted video file");
                    }
                    if (playUrl.startsWith("rms://")) {
                        throw new Exception("rms:// can't be played directly");
                    }
                    owner.player = Manager.createPlayer(playUrl);
                }
            }
            catch (Exception e) {
                if (playUrl.startsWith("rtsp://")) {
                    owner.log.writeToFile(new StringBuffer().append("jplayer.localfileplay: create failed: ").append(e.toString()).toString());
                    owner.closePlayer();
                    throw new MediaException(new StringBuffer().append(playUrl).append(":").append(e.toString()).toString());
                }
                storage.openFile(playUrl, true);
                // The item keeps the open storage under "fileutil", next to the player that reads
                // its input.
                item.put("fileutil", storage);
                try {
                    owner.trace.unlock("MinezoPlayerIntf.playercreate");
                    synchronized (this) {
                        owner.player = Manager.createPlayer(storage.openInput(), contentType);
                    }
                }
                catch (Exception retryError) {
                    owner.log.writeToFile(new StringBuffer().append("jplayer.localfileplay: create failed: ").append(retryError.toString()).toString());
                    owner.closePlayer();
                    throw new MediaException(new StringBuffer().append(playUrl).append(":").append(retryError.toString()).toString());
                }
            }
            owner.startPlayer(contentType);
            return;
        }
        catch (Exception error) {
            // Counts the failure under "jp." plus the exception text, closes any storage opened
            // above and clears the owner's player; a CancelException reaches listeners unchanged,
            // while any other error is wrapped in PlaybackError.
            StatsTable stats = StatsTable.getInstance();
            stats.record(new StringBuffer().append("jp.").append(error.toString()).toString(), 1L);
            if (storage != null) {
                storage.close();
            }
            owner.log.writeToFile(new StringBuffer().append("jplayer.localfileplay:create failed: ").append(error.toString()).toString());
            owner.closePlayer();
            if (error instanceof CancelException) {
                owner.notifyError(error);
                return;
            }
            PlaybackError playbackError = new PlaybackError(error.toString());
            owner.notifyError(playbackError);
            return;
        }
    }
}
