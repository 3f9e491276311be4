/*
 * Runs one download job for a transaction on its own thread. run opens or creates the local file
 * and stores its current size as the resume offset. It then calls the owner's execute repeatedly,
 * summing the bytes of each pass, until the owner reports finished or the transaction is marked
 * dispatched. A finished job updates the measured bandwidth and the SweetSpot floor and dispatches
 * event 5, and an unfinished one dispatches event 6. Errors dispatch event 7, except for
 * invalidated transactions. Every exit repeats the same teardown: close the file, decrement the
 * owner's counter, close and remove the socket, and close the owner.
 */
package unnamed;

final class FdloadThread extends Thread {
    private final FdloadService owner;
    private final String fileName;
    private final CopyableTable transaction;
    /**
     * True starts the file from empty, while false appends to what is already stored.
     */
    private final boolean newFile;

    FdloadThread(FdloadService owner, String fileName, CopyableTable transaction, boolean newFile) {
        this.owner = owner;
        this.fileName = fileName;
        this.transaction = transaction;
        this.newFile = newFile;
    }

    public final void run() {
        // The counter is raised once here, and every exit path below lowers it once, so it counts
        // this thread for its whole run.
        FdloadService.incrementRetryCount(this.owner);
        this.owner.logger.warn(new StringBuffer().append("fdload.runThread launched[ ").append(hashCode()).append("] ").append(FdloadService.getRetryCount(this.owner)).append(", ").append(this.fileName).append(", ").append(this.transaction.hashCode()).toString());
        // Utils is fetched here only to log free memory.
        Utils utils = (Utils) this.owner.services.lookup("UtilsIntf.class.getName()");
        this.owner.logger.warn(new StringBuffer().append("thread started fdload: ").append(FdloadService.getRetryCount(this.owner)).append(", ").append(this.fileName).append(": ").append(this.transaction.hashCode()).append(",").append(utils.getFreeMemory()).toString());
        Storage cachedFileUtil = null;
        try {
            // Any earlier transaction of the owner is asked to stop first. The stop flag is then
            // cleared so this run's own execute calls do not see it.
            FdloadService.stopTransactionOf(this.owner, this.transaction);
            this.transaction.remove("stop");
            this.transaction.put("msg", "Initializing...");
            cachedFileUtil = this.owner.selectFileUtil(this.transaction);
            // Stored as the string "true" or "false".
            this.transaction.put("newfile", new StringBuffer().append("").append(this.newFile).toString());
            try {
                if (this.newFile) {
                    cachedFileUtil.openNewFile(this.fileName);
                } else {
                    cachedFileUtil.openFileToAppend(this.fileName);
                }
            } catch (SecurityException e) {
                this.owner.logger.writeToFile(new StringBuffer().append("File open failed: ").append(e.toString()).append(" for ").append(this.fileName).toString());
                this.owner.dispatchEvent(7, this.transaction, e);
                try {
                    if (cachedFileUtil != null) {
                        cachedFileUtil.close();
                    }
                } catch (Exception ignored) {
                }
                FdloadService.decrementRetryCount(this.owner);
                try {
                    Transport transport = (Transport) this.transaction.get("socket");
                    if (transport != null) {
                        transport.close();
                        this.transaction.remove("socket");
                    }
                } catch (Exception ignored) {
                }
                this.owner.close();
                this.owner.logger.warn(new StringBuffer().append("fdload.runThread ended[ ").append(hashCode()).append("] ").append(FdloadService.getRetryCount(this.owner)).append(", ").append(this.fileName).append(",").append(this.transaction.hashCode()).toString());
                return;
            } catch (Exception e) {
                this.owner.logger.writeToFile(new StringBuffer().append("File open failed: ").append(e.toString()).append(" for ").append(this.fileName).toString());
                this.owner.dispatchEvent(7, this.transaction, e);
                try {
                    if (cachedFileUtil != null) {
                        cachedFileUtil.close();
                    }
                } catch (Exception ignored) {
                }
                FdloadService.decrementRetryCount(this.owner);
                try {
                    Transport transport = (Transport) this.transaction.get("socket");
                    if (transport != null) {
                        transport.close();
                        this.transaction.remove("socket");
                    }
                } catch (Exception ignored) {
                }
                this.owner.close();
                this.owner.logger.warn(new StringBuffer().append("fdload.runThread ended[ ").append(hashCode()).append("] ").append(FdloadService.getRetryCount(this.owner)).append(", ").append(this.fileName).append(",").append(this.transaction.hashCode()).toString());
                return;
            }
            try {
                // The current stored size becomes the offset, so an appended file resumes after
                // its last byte and a new file starts at 0. The handle is closed here because
                // execute reopens the file for every chunk.
                this.transaction.put("offset", new StringBuffer().append("").append(cachedFileUtil.getSize()).toString());
                cachedFileUtil.close();
                cachedFileUtil = null;
                int total = 0;
                long currentTimeMillis = System.currentTimeMillis();
                // Keep executing until the transaction is dispatched or the download is finished.
                while (true) {
                    // Each pass fetches one slice, and its fd-data-len is added to total. For
                    // example, passes of 256000 and 100000 bytes give a total of 356000.
                    this.owner.execute(this.transaction);
                    if ("true".equals(this.transaction.get("dispatched"))) {
                        break;
                    }
                    int chunkLength = 0;
                    try {
                        chunkLength = Integer.parseInt((String) this.transaction.get("fd-data-len"));
                    } catch (Exception ignored) {
                    }
                    total += chunkLength;
                    // Only transactions carrying a "stream" key feed SweetSpot, which is rewarded
                    // with the bytes of each slice.
                    if (this.transaction.containsKey("stream")) {
                        FdloadService.sweetSpot.reward(chunkLength);
                    }
                    if (this.owner.finished) {
                        break;
                    }
                }
                // Invalidated, dispatched or stopped transactions tear down and return without
                // dispatching event 5 or 6.
                if (this.transaction.containsKey("invalid") || "true".equals(this.transaction.get("dispatched")) || "true".equals(this.transaction.get("stop"))) {
                    try {
                        if (cachedFileUtil != null) {
                            cachedFileUtil.close();
                        }
                    } catch (Exception ignored) {
                    }
                    FdloadService.decrementRetryCount(this.owner);
                    try {
                        Transport transport = (Transport) this.transaction.get("socket");
                        if (transport != null) {
                            transport.close();
                            this.transaction.remove("socket");
                        }
                    } catch (Exception ignored) {
                    }
                    this.owner.close();
                    this.owner.logger.warn(new StringBuffer().append("fdload.runThread ended[ ").append(hashCode()).append("] ").append(FdloadService.getRetryCount(this.owner)).append(", ").append(this.fileName).append(",").append(this.transaction.hashCode()).toString());
                    return;
                }
                // pdulen is overwritten with the total across all passes, replacing the per-slice
                // value that execute stored.
                this.transaction.put("pdulen", new Integer(total));
                if (this.owner.finished) {
                    // Bandwidth is measured only for transfers over 10240 bytes, with elapsed
                    // clamped to at least 1 ms so the division cannot be by zero. Bytes times 8
                    // over milliseconds gives bits per millisecond: 512000 bytes in 2000 ms gives
                    // 2048.
                    if (total > 10240) {
                        long elapsed = Math.max(1L, System.currentTimeMillis() - currentTimeMillis);
                        FdloadService.setBandwidth(this.owner, (total << 3) / ((int) elapsed));
                        // The measured rate becomes the SweetSpot floor, and a floor below 40 caps
                        // its growth at 40960.
                        FdloadService.sweetSpot.setFloor(FdloadService.getBandwidth(this.owner));
                        this.owner.logger.warn(new StringBuffer().append("fdload: netbw set to ").append(FdloadService.getBandwidth(this.owner)).append(", pdulen=").append(total).append(", time=").append(elapsed).toString());
                    }
                    // A piggyback key and value pair is applied as a stream parameter only on a
                    // finished download. Failures there are ignored and do not block event 5.
                    String piggyKey = (String) this.transaction.get("piggykey");
                    if (piggyKey != null) {
                        try {
                            String piggyValue = (String) this.transaction.get("piggyvalue");
                            this.owner.setStreamParam(piggyKey, piggyValue);
                        } catch (Exception ignored) {
                        }
                    }
                    this.owner.dispatchEvent(5, this.transaction, null);
                } else {
                    this.owner.dispatchEvent(6, this.transaction, null);
                }
            } catch (Exception e) {
                this.owner.logger.warn(new StringBuffer().append("fdload.execute failed: ").append(this.transaction.hashCode()).append(",").append("invalid=").append(this.transaction.get("invalid")).append(",").append(e.toString()).toString());
                // Failures of an invalidated transaction are logged but produce no event.
                if (!this.transaction.containsKey("invalid")) {
                    Throwable failure = e;
                    // If the watchdog flag is set, it is cleared and the failure is reported as a
                    // WatchdogException instead of the caught error.
                    if (this.transaction.containsKey("wdogtimedout")) {
                        this.transaction.remove("wdogtimedout");
                        this.owner.logger.writeListeners("Fdload: watchdog expired");
                        failure = new WatchdogException("watchdog expired");
                    }
                    this.owner.dispatchEvent(7, this.transaction, failure);
                }
            }
            // This is the normal teardown, also reached after a caught execute failure.
            try {
                if (cachedFileUtil != null) {
                    cachedFileUtil.close();
                }
            } catch (Exception ignored) {
            }
            FdloadService.decrementRetryCount(this.owner);
            try {
                Transport transport = (Transport) this.transaction.get("socket");
                if (transport != null) {
                    transport.close();
                    this.transaction.remove("socket");
                }
            } catch (Exception ignored) {
            }
            this.owner.close();
            this.owner.logger.warn(new StringBuffer().append("fdload.runThread ended[ ").append(hashCode()).append("] ").append(FdloadService.getRetryCount(this.owner)).append(", ").append(this.fileName).append(",").append(this.transaction.hashCode()).toString());
        } catch (Exception e) {
            this.owner.logger.writeToFile(new StringBuffer().append("fdload.runThread failed: ").append(e.toString()).append(" for ").append(this.fileName).toString());
            this.owner.dispatchEvent(7, this.transaction, e);
            try {
                if (cachedFileUtil != null) {
                    cachedFileUtil.close();
                }
            } catch (Exception ignored) {
            }
            FdloadService.decrementRetryCount(this.owner);
            try {
                Transport transport = (Transport) this.transaction.get("socket");
                if (transport != null) {
                    transport.close();
                    this.transaction.remove("socket");
                }
            } catch (Exception ignored) {
            }
            this.owner.close();
            this.owner.logger.warn(new StringBuffer().append("fdload.runThread ended[ ").append(hashCode()).append("] ").append(FdloadService.getRetryCount(this.owner)).append(", ").append(this.fileName).append(",").append(this.transaction.hashCode()).toString());
        } catch (Throwable th) {
            try {
                if (cachedFileUtil != null) {
                    cachedFileUtil.close();
                }
            } catch (Exception ignored) {
            }
            FdloadService.decrementRetryCount(this.owner);
            try {
                Transport transport = (Transport) this.transaction.get("socket");
                if (transport != null) {
                    transport.close();
                    this.transaction.remove("socket");
                }
            } catch (Exception ignored) {
            }
            this.owner.close();
            this.owner.logger.warn(new StringBuffer().append("fdload.runThread ended[ ").append(hashCode()).append("] ").append(FdloadService.getRetryCount(this.owner)).append(", ").append(this.fileName).append(",").append(this.transaction.hashCode()).toString());
            throw th;
        }
    }
}
