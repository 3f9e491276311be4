/*
 * Singleton that answers device questions from platform properties and a persistent store, and
 * owns the device id and the app's media directory. Vendor and model checks read the platform
 * string through the properties service, lowercase it and search it for substrings, and they turn
 * any exception into false. The id is loaded from the store at construction and created at most
 * once by initDeviceId. The directory is resolved lazily by getDirectory, and it is resolved
 * again, with the memory card tried first, whenever the file system reports a root change through
 * the listener interface.
 */
package unnamed;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * handles physical device types and settings. Only one instance exists, see
 * getInstance.
 */
public final class DeviceManager implements StateQuery,FileSystemListener {

	/**
	 * Cached media directory path, without the file-URL scheme prefix and ending in the app
	 * subfolder; null until getDirectory or rootChanged sets it.
	 */
	private String directory = null;

	private Logger log;

	/**
	 * Null until it is loaded from the store or created by initDeviceId; once it is non-null,
	 * initDeviceId returns without doing anything.
	 */
	private String deviceId = null;

	private ServiceRegistry services;

	private static DeviceManager instance = null;

	/**
	 * @return the single instance
	 */
	public static DeviceManager getInstance() {
		// The instance is created on the first call and reused after that, so the constructor's
		// store read runs only once.
		if (instance == null) {
			instance = new DeviceManager();
		}
		return instance;
	}

	private DeviceManager() {
		this.services = ServiceRegistry.getInstance();

		this.log = (Logger) services.lookup("LogIntf.class");

		PersistentStore store = (PersistentStore) ServiceRegistry.getInstance().lookup(
				"PersistHashIntf");

		// A missing store value or a store error leaves deviceId null, which initDeviceId later
		// treats as meaning no id exists yet.
		try {
			this.deviceId = store.getValue("deviceId");
		} catch (Exception e) {

		}
	}

	/**
	 * @return the stored device id, or null if none was created yet
	 */
	public final String getDeviceId() {
		return deviceId;
	}

	/**
	 * @return always "0"
	 */
	public static String getFallbackId() {
		return "0";
	}

	/**
	 * creates and stores a device id from the given seed and the current time,
	 * unless one exists already
	 */
	public final void initDeviceId(String iMs) {
		if (deviceId != null) {
			return;
		}

		PersistentStore store = (PersistentStore) ServiceRegistry.getInstance().lookup(
				"PersistHashIntf");

		try {
			// The new-client option is set before the id is made, and a failure here does not stop
			// the id from being created.
			store.setOption("newclient", "true");
		} catch (Exception e) {

		}

		// The seed and the current milliseconds are joined as text before hashing, e.g. seed "123"
		// at time 1000 hashes "1231000", so the same seed gives a different id on each run.
		this.deviceId = Md5Digest.md5Hex(iMs + System.currentTimeMillis());

		try {
			// A failed store write is ignored; the id stays in memory for this run, but the next
			// construction will not find it.
			store.setValue("deviceId", deviceId);
		} catch (Exception e) {

		}
	}

	/**
	 * @return true for a Nokia that is not Series 40 and is either Series 60
	 *         or a known S60 model
	 */
	public final boolean isSeries60() {
		boolean ready = false;

		PersistentStore store = (PersistentStore) ServiceRegistry.getInstance().lookup(
				"PersistHashIntf");

		// Needs the vendor check, a stored family that differs from the value excluded first, and
		// then either the stored family equal to the second value or a match from isS60Model; with
		// no family stored, only isS60Model can make it true.
		if (isNokia() && !"Series 40".equals(store.lookup("family"))
				&& ("Series 60".equals(store.lookup("family")) || isS60Model())) {
			ready = true;
		}

		return ready;
	}

	/**
	 * Space-separated four-character model numbers, matched by plain substring search against the
	 * four characters that follow the vendor token.
	 */
	private static String s60Models = "6600 3230 6260 6620 6670 7610 6630 6680 6681 6682 3250 5500 5700 6110 6120 6121 6124 6290 5320 6210 6220 6650";

        /**
         * Model list used by isSeries40Hi; s40ExtraModels is searched only when this one has no
         * match, using the same substring rule.
         */
        private static String s40Models = "2690 2220 3208 6600i 2720 2730 6216 2700 6208 8800 2330 2320 7100 5130 2323 8800 3610 7610 7210 7310 6600 6600 3600 5220 6212 1680 7070 2680 5000 6300i 3555 3120 2600 6263 8800 6301 5310 5610 6555 7900 7500 6267 6500 6500 2630 2660 2760";
        
        private static String s40ExtraModels = "2710 7230 5330 X3 6750 3720 3710 7020 6700 6303 6260 7510";
            
	private boolean isS60Model() {
		boolean is = false;
		try {
			PropertySource map = (PropertySource) this.services
					.lookup("PropertiesIntf");

			// Reads the raw system property, whereas isNokia and the other vendor checks call
			// getPlatform.
			String m = map.getSystemProperty("microedition.platform");

			if (m == null) {
				this.log.writeListeners("s60check: no  model");
			} else {
				m = m.toLowerCase();
				this.log.writeListeners("model=" + m);

				if (m.indexOf("nokia") == -1) {

				} else {
                                    // Any of the vendor-prefixed forms listed here counts as a
                                    // match without consulting the model list.
                                    if((m.indexOf("nokian")==-1)&&(m.indexOf("nokiax")==-1)&&(m.indexOf("nokiae")==-1)&&(m.indexOf("s60")==-1))
                                    {
        				 int i = m.indexOf("nokia");
        
        				 // Takes the four characters after the vendor token, e.g. text that
        				 // continues "6630/2.39" after the token yields "6630"; a string too short
        				 // for this throws, and the catch returns false.
        				 String x = m.substring(i + 5, i + 9);
        
        				 this.log.writeListeners("s60check: m=" + x);
        					 if (s60Models.indexOf(x) != -1) {
        						 is = true;
        					 }
                                   }
                                    else
                                        is=true;
				}
			}
		} catch (Exception e) {

		}

		return is;
	}
        
        
        
        /**
         * Uses the same parsing as isS60Model, but one vendor-prefixed form matches outright, and
         * otherwise the four-character model is looked up first in s40Models and then in
         * s40ExtraModels.
         */
        public final boolean isSeries40Hi()
        {
            boolean is = false;
             try {
                    PropertySource map = (PropertySource) this.services
                                    .lookup("PropertiesIntf");
    
                    String m = map.getSystemProperty("microedition.platform");
                    
                    
                    if (m == null) {
                            this.log.writeListeners("s60check: no  model");
                    } else {
                            m = m.toLowerCase();
                            this.log.writeListeners("model=" + m);
        
                            if (m.indexOf("nokia") == -1) {
        
                            } else {
                                    if(m.indexOf("nokiac")!=-1)
                                        is=true;
                                    else
                                    
                                    {
                                        
                                    
                                     int i = m.indexOf("nokia");
            
                                     String x = m.substring(i + 5, i + 9);
            
                                     this.log.writeListeners("s40Hicheck: m=" + x);
                                             if (s40Models.indexOf(x) != -1) {
                                                     is = true;
                                     }
                                     else if(s40ExtraModels.indexOf(x) != -1)
                                         is = true;
                                    }
                            }
                    }
    
            } catch (Exception e) {
    
            }
    
            return is;
        }

	/**
	 * @return true for a Nokia Series 40 3rd edition
	 */
	public final boolean isSeries40Third() {
		
		PersistentStore store = (PersistentStore) ServiceRegistry.getInstance().lookup(
				"PersistHashIntf");

		// Both the stored family and the stored edition must match; unlike isSeries60, there is no
		// fallback to a model list.
		if (isNokia() && "Series 40".equals(store.lookup("family"))
				&& "3rd".equals(store.lookup("edition"))) {
			return true;
		}

		return false;
	}

	/**
	 * @return true if nokia
	 */
	public final boolean isNokia() {

		boolean is = false;

		try {
			PropertySource map = (PropertySource) this.services
					.lookup("PropertiesIntf");

			String m = map.getPlatform();

			if (m == null) {
				this.log.writeListeners("isNokia: no  model");
				return is;
			} else {
				m = m.toLowerCase();
				this.log.writeListeners("model=" + m);

			}

			// A null platform, a missing vendor token or any exception all give false; only a
			// platform string that contains the token reaches the final true.
			if (m.indexOf("nokia") == -1) {
				return is;
			}

		} catch (Exception e) {
			return is;
		}

		return true;
	}

	/**
	 * @return true if sony ericsson
	 */
	public final boolean isSonyEricsson() {

		boolean is = false;

		try {
			PropertySource map = (PropertySource) this.services
					.lookup("PropertiesIntf");

			String m = map.getPlatform();

			if (m == null) {
				this.log.writeListeners("isSonyE: no  model");
				return is;
			} else {
				m = m.toLowerCase();
				this.log.writeListeners("model=" + m);
			}

			// Same flow as isNokia, with a different vendor token.
			if (m.indexOf("sonye") == -1) {
				return is;
			}

		} catch (Exception e) {
			return is;
		}

		return true;
	}

	
	/**
	 * @return true when running on an emulator
	 */
	public final boolean isEmulator() {
		PropertySource props = null;
		boolean emulator =false;

		

		try {

			props = (PropertySource) this.services
					.lookup("PropertiesIntf");

			// A value of "true" for this property returns true before the platform string is read.
			String debug = props.getProperty("Minezo-On-Emulator");

			if ("true".equals(debug)) {
				emulator=true;
				return emulator;
			}

			String model = props.getPlatform();

			if (model == null) {
				this.log.writeListeners("isSonyE: no  model");
				return emulator;
			} else {
				model = model.toLowerCase();
				this.log.writeListeners("model=" + model);
			}

			// A platform string that contains both the vendor and SDK tokens, or one that contains
			// the toolkit token, marks an emulator; anything else, including an exception, gives
			// false.
			if (model.indexOf("sonyericsson") != -1 && model.indexOf("javasdk") != -1) {
				emulator = true;
			} else if (model.indexOf("sunmicrosystems_wtk") != -1) {
				emulator = true;// is emulator
			}
		} catch (Exception ne) {

		}

		return emulator;
	}

	/**
	 * @return the application directory, resolved on first use
	 */
	public final String getDirectory() {
		if (this.directory == null) {

			// Resolved without trying the memory card first, so the first result comes from the
			// videos-folder property or the root path.
			this.directory = resolveDirectory(false);
			
			if(this.directory==null)
			{
				CancelException cancel = new CancelException("No phonemem applicaiton directory exists");
	
				// sneakyThrow lets the checked CancelException leave this method without a throws
				// clause.
				throw sneakyThrow(cancel);
			}
			
		}
		return directory;
	}

	/**
	 * force a refresh of the dir currently in use
	 */
	public final void rootChanged(int ev, String rootname) {
		log.writeListeners("Root changed: " + ev + ", " + rootname);

		try {
			// Resolves again with the memory card tried first, and replaces the cached directory
			// even if getDirectory had already set one.
			this.directory = resolveDirectory(true);

			try {
				// Removing the listener before adding it keeps repeated root changes from
				// registering this object a second time.
				FileSystemRegistry.removeFileSystemListener(this);
				FileSystemRegistry.addFileSystemListener(this);
			} catch (Exception ef) {
				this.log.writeListeners("resetjigdir: fslistener failed: "
						+ ef.toString());
			}

		} catch (Exception e) {
			// Resolution errors, including a SecurityException passed up from resolveDirectory,
			// are only logged, and the earlier directory value stays in place.
			log.writeListeners("root changed event: " + e.toString());
		}
	}

	/**
	 * @param preferMemoryCard
	 *            if true then the memory card is tried first
	 * @return current media directory that files can be r/w from
	 */
	private String resolveDirectory(boolean preferMemoryCard) {

		String dir = null;

		FileIo file = new FileIo();

		try {
			// The memory card is used only if its file URL exists; other errors fall through to
			// the later choices, while a SecurityException goes up to the caller.
			if (preferMemoryCard) {
				String mdir = FileIo.getMemoryCardPath();

				if (!file.exists("file:///" + mdir)) {
					dir = null;
				} else {
					dir = mdir + "minezo/";
				}
			}
		} catch (SecurityException se) {
			throw se;
		} catch (Exception e) {

		}

		if (dir == null
				&& ((dir = System.getProperty("fileconn.dir.videos")) != null)) {
			// strip the "file:///" prefix
			dir = dir.substring(8);
			dir = dir + "minezo/";
		}

		if (dir == null) {
			// Last choice: the file root path with the app subfolder appended.
			String rdir = FileIo.getRootPath();
			dir = rdir + "minezo/";
		}

		// The directory is created before returning, while the returned path itself leaves out the
		// scheme prefix that file calls here add back.
		file.createDir("file:///" + dir);

		return dir;
	}

	/**
	 * @param fileExtension
	 * @param format
	 * @return true if matched for fileextension and format in codec string
	 */
	public final boolean supportsCodec(String fileExtension, String format) {
		boolean support = false;

		PropertySource map = (PropertySource) this.services
				.lookup("PropertiesIntf");

		// The loop stops at the first content type that contains the extension as given and
		// contains the format in its lowercased form, so format must be passed in lowercase, e.g.
		// "video/3gpp" matches extension "3gp" with format "video"; an empty array gives false.
		String[] props = map.getContentTypes();

		for (int i = 0; i < props.length; i++) {
			String f = props[i];

			if (f.indexOf(fileExtension) != -1) {
				String l = f.toLowerCase();

				if (l.indexOf(format) != -1) {
					this.log.warn("codec matched: f=" + f + ", type=" + fileExtension
							+ ", fm=" + format);
					support = true;
					break;
				}
			}
		}

		return support;
	}

	/**
	 * throws the given exception without declaring it
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast erases to Throwable, so a checked exception is thrown unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
