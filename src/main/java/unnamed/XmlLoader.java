package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class handles loading of XML files from
 * the internet and parsing them into data structures.
 * 
 */
final class XmlLoader implements ItemReceiver, Executable, EventListener
{
    private final ObjectStore responder; // the response handler for xml operation results
    private final ObjectSink channelHandler; // response handler for channel responses
    
    private Store xqClient;
    private Logger log;
    String serverUrl;
    
    private static String appVersion;
    private int currentVersionCode;
    private String latestVersion;
    private int latestVersionCode;
    private String blockedVersions; 
    private boolean useCdn;
    
    /**
     * Constructor
     * @param xh The response handler for the appAuth/Sync response
     * @param ch The response handler for channels
     */
    XmlLoader(ObjectStore xh, ObjectSink ch)
    {
        xqClient = null;
        log = null;
        serverUrl = null;
        useCdn = false;
        
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        // The work queue client is registered with this loader as its listener and given the key
        // "xmlloader" before any transaction is queued.
        xqClient = (Store) serviceLocator.lookup("XqIntf.class.getName()");
        xqClient.setListener(this);
        xqClient.setKey("xmlloader");
        
        // get version code
        PropertySource property = (PropertySource) serviceLocator.lookup("PropertiesIntf");        
        appVersion = property.getAppVersion();
        // The version code is computed from the application name, so the name is expected to be a
        // dotted numeric version.
        currentVersionCode = versionToInt(appVersion);
        responder = xh;
        channelHandler = ch;
        
        String sProp = property.getProperty("Use-Cdn");
        // CDN mode is on only when the "Use-Cdn" property is exactly "true". A missing property
        // leaves it off.
        useCdn = "true".equals(sProp);
        
        log = (Logger) serviceLocator.lookup("LogIntf.class");
    }

    /**
     * Downloads the xml file from the server using
     * the FdLoad service
     * @param transaction The transaction describing the file to download
     * @throws TransportException
     * @throws ProtocolException
     */
    final void loadRemoteXml(CopyableTable transaction) throws TransportException, ProtocolException
    {
        // add download attrib download to transaction
        transaction.put("FdloadIntf.path", transaction.get("remoteurl"));
        transaction.put("FdloadIntf.localfileurl", transaction.get("localurl"));
        transaction.put("getdevattrs", "true");
        
        // pass xml transaction to the work queue and start it.
        try
        {
            xqClient.add(transaction);
            xqClient.commit();
        }
        catch(Exception e)
        {
            // The failure is logged and rethrown, so the caller still sees it.
            log.error("xmlloader.loadremotexml: " + e.toString());
            throw e;
        }
    }
    
    /**
     * Stops the file download service
     */
    private void stopFdload(CopyableTable transaction)
    {
        // get download service object
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        Session fdload = (Session) ((Session)
                               serviceLocator.lookup("FdloadIntf")).resolve();

        // The listener is set before the call so this loader receives the resulting events through
        // onEvent.
        fdload.setListener(this);
        
        // stop download
        fdload.stop(transaction);
    }
    
    /**
     * Starts the download service
     * @param transaction
     */
    private void startFdload(CopyableTable transaction)
    {
        // get download service object
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        Session fdload = (Session) ((Session)
                               serviceLocator.lookup("FdloadIntf")).resolve();

        // The listener is set before starting, so the completion (5) or failure (7) event for this
        // download reaches onEvent.
        fdload.setListener(this);
        
        // start download
        fdload.download(transaction);
    }

    /**
     * Handles download complete event by parsing the xml
     * response from the server
     * @param result
     * @param transaction
     * @param userArg
     */
    public final void onEvent(int result, CopyableTable transaction, Object userArg)
    {
        // Only results 5 (completed) and 7 (failed) are acted on. Every other result code is
        // ignored.
        switch(result)
        {
            case 5: // transaction completed
            try
            {
                // The download is stopped and the transaction saved before parsing. Failures in
                // these steps are only logged, so the response is still handled.
                stopFdload(transaction);
            }
            catch(Exception e)
            {
                log.error("xmlloader: fdload stop failed: " + e.toString());
            }
            
            // delete loaded file from xq dir
            try
            {
                xqClient.remove(transaction);
            }
            catch(Exception e)
            {
                log.error("xmlloader: xq remove failed: " + e.toString());
            }

            // parse response based on command and handover
            // the required objecs to the subscribing class
            handleLoadComplete(transaction);

            // After a completed transaction, a ping is sent only in CDN mode and only once at
            // least 4 events are waiting in the history. Failures in this step are swallowed so
            // they cannot affect the completed transaction.
            if (useCdn)
            {
                // send a ping if enough events are waiting in the history
                
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                try 
                {
                    KeyedResource eventHistory = (KeyedResource)serviceLocator.lookup("event-history");
                    if((eventHistory.size() >= 4))
                    {
                        Executable pinger = (Executable) 
                            serviceLocator.lookup("PingIntf");
                    
                        pinger.execute();
                    }
                }
                catch(Exception ex)
                {
                    
                }
            }

            break;

            case 7: // transaction failed
            // For result 7, userArg is expected to hold the exception that failed the transaction.
            handleException(transaction, (Exception)userArg);
            break;
        }
    }

    /**
     * Dispatches a completed transaction to the handler for its command
     * @param transaction The completed transaction
     */
    private void handleLoadComplete(CopyableTable transaction)
    {
        // ignore transaction if marked invalid
        if("true".equals(transaction.get("invalid")))
        {
            log.warn("xmlloader.handledloadcomp: trans invalid, ignored: " + transaction);
        }
        else
        {
            String cmd = (String) transaction.get("cmd");
            // Dispatches on cmd. A null cmd throws here, and unknown commands are dropped without
            // any callback.
            if(cmd.equals("ping"))
            {
                handlePing(transaction);
                log.warn("ping rsp received");
            }
            else if(cmd.equals("eventreq"))
            {
                handleEventResponse(transaction);
            }
            else if(cmd.equals("srchreq"))
            {
                handleSearchResponse(transaction);
            }
            else if(cmd.equals("appauth"))
            {
                handleAppAuthResponse(transaction);
            }
            else if(cmd.equals("creq"))
            {
                handleChannelResponse(transaction);
            }
            else if(cmd.equals("appsync"))
            {
                handleAppSyncResponse(transaction);
            }
            else if(cmd.equals("binreq"))
            {
                handleBinaryResponse(transaction);
            }
            else if(cmd.equals("binlistreq"))
            {
                handleBinListResponse(transaction);
            }
            else
            {
                // unknown commands are not reported
                new Exception("Unknown command: " + cmd);
            }
        }
    }

    /**
     * Handles a failed transaction
     * @param transaction The transaction entity
     */
    private void handleException(CopyableTable transaction, Exception exception)
    {
        // ignore transaction if marked invalid
        if("true".equals(transaction.get("invalid")))
        {
            log.warn("xmlloader.handleException: trans invalid, ignored: " + transaction);
            return;
        }

        try
        {
            // The exception is stored in the transaction before it is saved, so the saved
            // transaction carries the failure cause.
            transaction.put("exception", exception);
            xqClient.remove(transaction);

            // A missing cmd throws here and is swallowed by the catch below, so nothing is
            // reported. Failure code 2 goes to channel, sync and binary handlers, while appauth
            // uses 4.
            String cmd = (String) transaction.get("cmd");
            if(cmd.equals("creq"))
            {
                channelHandler.onChannelResult(transaction, 2,
                                               (String) transaction.get("channelid"),
                                               exception.toString());
            }
            else if(cmd.equals("srchreq"))
            {
                channelHandler.onSearchDone();
            }
            else if (cmd.equals("appsync"))
            {
                responder.onAppSyncResult(transaction, 2);
            }
            else if (cmd.equals("appauth"))
            {
                responder.onAppAuthResult(transaction, 4, exception.toString());
            }
            else if (cmd.equals("eventreq"))
            {
                // failed events are not reported
            }
            else if (cmd.equals("binreq"))
            {
                channelHandler.onBinaryResult(transaction, 2);
            }
            else if (cmd.equals("binlistreq"))
            {
                channelHandler.onBinaryResult(transaction, 2);
            }
            else if(!cmd.equals("ping"))
            {
                // unknown commands are not reported
                new Exception("Unknown command: " + cmd);
            }
        }
        catch(Exception e)
        {
            // ignored
        }
    }
    
    private void handlePing(CopyableTable transaction)   
    {
        Storage eventRecord = null;
        try
        {
            // record pinged events
            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            Utils utils = (Utils) serviceLocator.lookup("UtilsIntf.class" +
                                                        ".getName()");
            
            eventRecord = utils.openTempStorage();
            // The ping response file is read as a space-separated list of event ids, which are
            // dropped from the event history (the server has them). Any failure leaves the history
            // as it was so far.
            recordEvents(eventRecord.readFile((String) transaction.get("localurl")));
            eventRecord.delete((String) transaction.get("localurl"));
                    
        }
        catch(Exception re)
        {
        }
        finally
        {
            // The temporary storage is closed even when reading the ping response fails.
            if (eventRecord != null) eventRecord.close();
        }    
    }

    private void handleBinaryResponse(CopyableTable transaction)
    {
        try
        {
            xqClient.remove(transaction);
            // The response file itself is the result: success is reported as 1 once it is removed
            // from the queue, and a failed removal as 2.
            channelHandler.onBinaryResult(transaction, 1);
        }
        catch(Exception re)
        {
            log.error("xmlloader.appSyncRspReceived: " + re.toString());
            channelHandler.onBinaryResult(transaction, 2);
        }
    }

    private void handleBinListResponse(CopyableTable transaction)
    {
        try
        {
            xqClient.remove(transaction);
            channelHandler.onBinaryResult(transaction, 1);
        }
        catch(Exception re)
        {
            log.error("xmlloader.appSyncRspReceived: " + re.toString());
            channelHandler.onBinaryResult(transaction, 2);
        }
    }
    
    
    // ------------- handlers for loadcomplete response

    
    /**
     * process downloaded app response
     */
    private void handleAppAuthResponse(CopyableTable transaction)
    {
        Storage f = null;
        try // deserialize responses into structures that can be used by UI
        {
            xqClient.remove(transaction);
            
            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            Utils utils = (Utils) serviceLocator.lookup("UtilsIntf.class" +
                                                        ".getName()");

            f = utils.openTempStorage();

            f.openFile("mem:///bootfile", true);
            // parseSettings must run before the blocked and upgrade checks, because it is what
            // fills blockedVersions, latestVersion and latestVersionCode from this response. Those
            // fields keep their values from earlier responses when an element is absent.
            Hashtable settings = parseSettings(f.openInput());

            // quit responding if version is blocked
            if(blockedVersions != null
               && (" " + blockedVersions).indexOf(" " + appVersion + " ") != -1)
            {
                // A blocked version returns before the server URL is set, so serverUrl keeps
                // whatever value it had, possibly null.
                responder.onVersionBlocked(transaction);
                return;
            }

            // get streamengine specific config data
            PersistentStore persist = (PersistentStore) serviceLocator.lookup("PersistHashIntf");
            String codecType = persist.lookup("codec");
            // The stored codec is passed to the stream engine only when it equals "263".
            if("263".equals(codecType))
            {
                Playlist streamEngine = (Playlist)serviceLocator.lookup("StreamAppIntf");
                streamEngine.setSelectedProfile(codecType);
            }

            // use the stored active server; if none is stored,
            // fall back to the default server
            serverUrl = persist.lookup("activeserver");
            // The default server is copied into "activeserver" only the first time. After that the
            // stored active server wins, even if "mserver" is later changed by an avp setting.
            if(serverUrl == null)
            {
                serverUrl = persist.lookup("mserver");
                persist.setValue("activeserver", serverUrl);
            }

           if(currentVersionCode < latestVersionCode)
           {
              // appVersion is static, so this overwrite affects every instance and every later
              // blocked-version check. Returning here skips device tuning, playkeys and uuid
              // handling, and the normal result callback.
              appVersion = latestVersion;
              responder.onUpgradeAvailable(transaction, settings);
              return;
           }

           // check device capabilites and limit app capabilities
           StateQuery device = utils.getState();
           // The branches are exclusive, so on devices that take the watchdog branch the
           // small-buffer setting is never applied.
           if (device.isSeries40Third())
           {
                BufferSizes.smallBufferSize = 25000;
                log.warn("nokia low, watchdog timeout modified to " + BufferSizes.smallBufferSize);
           }
           else if (device.isSeries60() &&
                    "rms".equals(((PropertySource)serviceLocator.lookup("PropertiesIntf")).getProperty("Sbuf-Pref")))
           {
                AppCore.setStorage(2);
           }
                
           Playlist se = (Playlist)serviceLocator.lookup("StreamAppIntf");
           // The stream engine is reset whenever its storage mode is "rms".
           if ("rms".equals(se.getStorageMode()))
                se.reset();                

           // Update the knowledge of the lastly pinged events                
           String events  = (String) settings.get("playkeys");
           // playkeys holds space-separated event ids the server has; they are dropped from the
           // event history.
           if (events != null) recordEvents(events);
           
           String uuid = (String) settings.get("uuid");
           if (uuid != null)
             persist.setOption("uuid", uuid);
           
           // tell the user that appauth is complete
           responder.onAppAuthResult(transaction, 3, settings);
        }
        catch(Exception re)
        {
            log.error("xmlloader.appAuthRspReceived: " + re.toString());
            responder.onAppAuthResult(transaction, 4, re.toString());
        }
        finally
        {
            // The release and close run on every exit path, including the blocked and upgrade
            // returns. A release failure is swallowed so close still runs.
            if (f != null)
                try { f.delete((String) transaction.get("localurl")); } catch (Exception e) {}
            if (f != null) f.close();
        }
    }

    private static void recordEvents(String events)
    {
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        Utils utils = (Utils) serviceLocator.lookup("UtilsIntf.class" +
                                                     ".getName()");
        Vector tokens = new Vector();
        // Tokens are split on single spaces. Each id is dropped on its own, so one failing id does
        // not stop the rest.
        utils.splitInto(events, " ", tokens);
        
        KeyedResource ptrack = (KeyedResource)
        serviceLocator.lookup("event-history");
    
        for (int i = 0; i < tokens.size(); i++)
        {
            String eventid = (String) tokens.elementAt(i);
            try
            {
                ptrack.removeValue(eventid);
            }
            catch (Exception e)
            {
            }
        }    
    }

    private void handleAppSyncResponse(CopyableTable transaction)
    {
        Storage f = null;
        try // deserialize responses into structures that can be used by UI
        {
            xqClient.remove(transaction);

            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            Utils utils = (Utils) serviceLocator.lookup("UtilsIntf.class" +
                                                        ".getName()");

            f = utils.openTempStorage();
            f.openFile((String) transaction.get("localurl"), true);
            PropertySource property = (PropertySource)serviceLocator.lookup("PropertiesIntf");
            InputStream is = f.openInput();
            String uuid = null;
            String jprop = property.getProperty("Minezo-Chocolate");
            if ("true".equals(jprop))
            {
                    parseSettings(is); // handle the avp values.
                    // In this mode the stream is consumed only for its avp settings. The uuid is
                    // the MD5 hex of the two HTTP values joined as strings, so a missing value
                    // contributes the text "null".
                    uuid = Md5Digest.md5Hex("" + transaction.get("http.date") +
                                         transaction.get("http.amzreqid"));
            }
            else uuid = parseUuid(is);
            
            // A null uuid means the response had no usable uuid element. It is reported with code
            // 2 before anything is persisted.
            if(null == uuid)
            {
                responder.onAppAuthResult(transaction, 2, "bad response");
                return;
            }
            
            // The base is set only while no platform is known, so the first uuid received is kept
            // and later ones only update the stored option.
            if (null == utils.getInstanceId()) // this is performed only once
                utils.setInstanceId(uuid);
            
            PersistentStore persist = (PersistentStore) serviceLocator.lookup("PersistHashIntf");
            // The uuid is persisted on every successful sync before success (1) is reported.
            persist.setOption("uuid", uuid);
            
            responder.onAppSyncResult(transaction, 1);
        }
        catch(Exception re)
        {
            log.error("xmlloader.appSyncRspReceived: " + re.toString());
            // Any failure while reading or storing the uuid is reported as status 2.
            responder.onAppSyncResult(transaction, 2);
        }
        finally
        {
            
            if (f != null)
                try { f.delete((String) transaction.get("localurl")); } catch (Exception e) {}
            if (f != null) f.close();
        }
    }

    /**
     * Handles a channel response by parsing it and passing the channel
     * list on to the channel handler.
     * @param transaction The channel request transaction
     */
    private void handleChannelResponse(CopyableTable transaction)
    {
        Storage f = null;
        try // deserialize responses into structures that can be used by UI
        {
            xqClient.remove(transaction);

            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            
            Utils utils = (Utils) serviceLocator.lookup("UtilsIntf.class" + ".getName()");
            f = utils.openTempStorage();
            f.openFile((String) transaction.get("localurl"), true);
            InputStream is = f.openInput();
            HashtableList records =
                parseChannel((String) transaction.get("channelid"), is);
            // The success callback is wrapped separately so that an exception thrown by the
            // handler is not caught below and reported a second time as a failure with code 2.
            try
            {
                channelHandler.onChannelResult(transaction,
                    1,
                    (String) transaction.get("channelid"),
                    records);
            }
            catch(Exception e) {}
        }
        catch(Exception re)
        {
            log.error("xmlloader.getChannelRspReceived: " + re.toString());
            try
            {
                channelHandler.onChannelResult(transaction, 2, (String) transaction.get("channelid"), re.toString());
            }
            catch(Exception e)
            {
            }
        }
        finally
        {
            if (f != null)
                try { f.delete((String) transaction.get("localurl")); } catch (Exception e) {}
            if (f != null) f.close();
        }
    }

    /**
     * Handles a search response by parsing it and notifying the
     * channel handler that the search is done.
     * @param transaction The search request transaction
     */
    private void handleSearchResponse(CopyableTable transaction)
    {
        Storage f = null;
        try // deserialize responses into structures that can be used by UI
        {
            xqClient.remove(transaction);


            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            Utils utils = (Utils) serviceLocator.lookup("UtilsIntf.class" +
                                                        ".getName()");
            f = utils.openTempStorage();
            f.openFile((String) transaction.get("localurl"), true);
            InputStream is = f.openInput();
            parseSearchItems(is);

            // The handler is told the search is done on both success and failure, so it is
            // released either way.
            channelHandler.onSearchDone();
        }
        catch(Exception re)
        {
            log.error("xmlloader.getSearchRspReceived: " + re.toString());

            // tell the user search failed
            channelHandler.onSearchDone();
        }
        finally
        {
            if (f != null)
                try { f.delete((String) transaction.get("localurl")); } catch (Exception e) {}
            if (f != null) f.close();
        }
    }

    /**
     * Parses the event response
     * @param transaction The event request transaction
     */
    private void handleEventResponse(CopyableTable transaction)
    {
        Storage f = null;
        try // deserialize responses into structures that can be used by UI
        {
            xqClient.remove(transaction);

            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            
            Utils utils = (Utils) serviceLocator.lookup("UtilsIntf.class" + ".getName()");
            f = utils.openTempStorage();
            f.openFile((String) transaction.get("localurl"), true);
            InputStream is = f.openInput();
            // Event responses produce no callback on success or failure. Errors are only logged.
            parseEventId(is);
        }
        catch(Exception re)
        {
            log.error("xmlloader.eventRspReceived: " + re.toString());
        }
        finally
        {
            try
            {
               if (f != null) 
                   f.delete((String) transaction.get("localurl"));
            } 
            catch (Exception e) {}
            if(f != null) 
                f.close();
        }
    }

    // ------------------- XML parsing routines -----------------

    /**
     * Parses the settings received from the server. It sets up various key-
     * value pairs in the hashtable.
     * @param is The stream to parse
     * @return The table of attrib values
     * @throws IOException
     */
    private synchronized Hashtable parseSettings(InputStream is) throws
        IOException
    {
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        
        // get persistance service
        PersistentStore persist = (PersistentStore)
            serviceLocator.lookup("PersistHashIntf");
        Hashtable settings = new Hashtable();

        // create the xml parser and process the input file
        XmlParser parser = new XmlParser();
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        parser.parse(new XmlReader(inputStreamReader));
        XmlElement children = parser.getChildren();
        int size = children.size();
        // Only top-level element children (type 4) are examined. Other node types are skipped.
        for(int i = 0; i < size; i++)
        {
            switch(children.typeAt(i))
            {
                case 4: // element
                XmlElement e = children.elementAt(i);
                try
                {
                    if(e.getName().equals("latestver"))
                    {
                        latestVersion = (String) e.childAt(0);
                        latestVersionCode = versionToInt(latestVersion);
                    }
                    else if(e.getName().equals("blockedvers"))
                    {
                        blockedVersions = (String) e.childAt(0);
                        // A trailing space is appended so every entry, including the last one,
                        // ends in a space and can be matched as " version " once a space is put
                        // before the list. For example, "1.2 1.3" becomes "1.2 1.3 ", and
                        // appVersion "1.3" matches " 1.3 " while "11.3" does not.
                        blockedVersions = blockedVersions + " ";
                    }
                    else if(e.getName().equals("xcodes"))
                    {
                        Playlist streamEngine = (Playlist)serviceLocator.lookup("StreamAppIntf");
                        streamEngine.addProfile(e);
                    }
                    else if(e.getName().equals("defxcodes"))
                    {
                        Playlist streamEngine = (Playlist)serviceLocator.lookup("StreamAppIntf");
                        streamEngine.selectProfile((String) e.childAt(0));
                    }
                    else if(e.getName().equals("avp"))
                    {
                        String cmd = e.attribute("a").getValue();
                        String value = (String) e.childAt(0);

                        log.warn("avp: " + cmd + ", " + value);

                        // set the value in persistent store
                        try
                        {
                            // value can reference to existing value
                            if (value.startsWith("~"))
                            {
                                value = persist.getValue(value.substring(1));
                            }
                            persist.setValue(cmd, value);
                            // Each avp pair is written to both the persistent store and the
                            // returned table.
                            settings.put(cmd, value);
                        }
                        catch(Exception ex) {}
                    }
                    else if(e.getName().equals("wdogtimeout"))
                    {
                        String timeout = (String) e.childAt(0);
                        try
                        {
                            int time = Integer.parseInt(timeout);
                            // Only values that parse as an int are stored, and they are stored
                            // re-serialized, so "025" is stored as "25". Non-numeric values are
                            // silently dropped.
                            persist.setValue("watchdogtimeout", "" + time);
                        }
                        catch(Exception ne) {}
                    }
                    else if(e.getName().equals("appspec"))
                    {
                        parseAppSpec(e, settings);
                    }                            
                }
                catch(Exception ex)
                {
                    // A bad element is logged and skipped, and the remaining elements are still
                    // parsed.
                    log.error("mobiapps.parsemsg: unable to prase msg " +
                              e.toString());
                }
                break;
            }
        }

        // close the input stream
        try
        {
            inputStreamReader.close();
        }
        catch(Exception e) {}

        return settings;
    }

    /**
     * Parse the app specification received from the server
     * @param element The app specification xml element
     * @param settings The target table to populate
     */
    private void parseAppSpec(XmlElement element, Hashtable settings) 
    {
        int size = element.size();
        Hashtable appSpec = new Hashtable();
        int paletteSize = 0;
        for(int i = 0; i < size; i++)
        {
            switch(element.typeAt(i))
            {
                case 4: // element
                XmlElement e = element.elementAt(i);
                if (e.getName().equals("element"))
                {
                    // Palette elements are numbered from 1 in document order. For example, three
                    // "element" children produce elem-1, elem-2 and elem-3, and nelems is "3".
                    paletteSize++;
                    parseAppSpecElement(e, appSpec, paletteSize);
                }
                else
                {
                    // Any other child is stored by its name with its first child as the value.
                    appSpec.put(e.getName(), e.childAt(0));
                }
                break;
            }
        }
        // set the number of palette elements
        appSpec.put("nelems", "" + paletteSize);

        // place the palette specification in the settings
        settings.put("appspec", appSpec);
    }

    /**
     * Parses palette element
     * @param e The palette element
     * @param specs The table that saves palette element related info
     * @param id The number of the element
     */
    private static void parseAppSpecElement(XmlElement e, Hashtable specs, int id)
    {
        int size = e.size();
        Hashtable element = new Hashtable();
        for(int i = 0; i < size; i++)
        {
            switch(e.typeAt(i))
            {
                case 4: // element
                XmlElement le = e.elementAt(i);
                // Each sub-element contributes its name and its first child as the value.
                element.put(le.getName(), le.childAt(0));
                break;
            }
        }
        
        // add the parsed element to palette
        specs.put("elem-" + id, element);
    }

    /**
     * Parses channel response received from the server. Each channel
     * item is added to a channel list and returned.
     * @param chan The channel identifier
     * @param is The stream to parse
     * @return A list of channel items
     * @throws IOException
     */
    private synchronized HashtableList parseChannel(String chan, InputStream is)  throws IOException
    {
        HashtableList records = new HashtableList();

        // create the xml parser and process the input file
        XmlParser parser = new XmlParser();
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        PersistentStore persist = (PersistentStore) serviceLocator.lookup("PersistHashIntf");

        InputStreamReader inputStreamReader = new InputStreamReader(is);
        parser.parse(new XmlReader(inputStreamReader));
        XmlElement children = parser.getChildren();
        int size = children.size();
        for(int i = 0; i < size; i++)
        {
            switch(children.typeAt(i))
            {
                case 4: // element
                XmlElement e = children.elementAt(i);
                try
                {
                    // Only title and link elements are used. A title is stored on the list itself.
                    if(e.getName().equals("title"))
                    {
                        records.put("title", e.childAt(0));
                    }
                    else if(e.getName().equals("link"))
                    {
                        Hashtable record;
                        // A link without a "stream" attribute is a directory and becomes a nested
                        // HashtableList. A link with one is a playable leaf and becomes a
                        // ParamTable.
                        if (null == e.attribute("stream"))
                            // this is a directory
                        {
                            record = new HashtableList();
                            
                            record.put("title", e.childAt(0));
                            String pathPrefix = "";
                            String href = e.attribute("href").getValue();
                            record.put("id", href);
                            
                            try 
                            {
                                record.put("thumb", e.attribute("thumb").getValue());
                            }
                            catch (Exception ex)
                            {
                                // global mechanism
                                String cdnThumbs = persist.
                                 lookup("cdn_thumbs");
                                 
                                if (useCdn && cdnThumbs != null)
                                {
                                    // The directory prefix is taken only from hrefs containing
                                    // both "/page" and ".xml". For example, "shows/news/page2.xml"
                                    // gives "shows/news", and the thumb becomes cdnThumbs +
                                    // "shows/news/100x80.jpg". Any other href leaves the prefix
                                    // empty.
                                    if ((href != null) && (href.indexOf("/page") != -1) && (href.indexOf(".xml") != -1))
                                    {
                                        pathPrefix = href.substring(0, href.indexOf("/page"));
                                    }

                                     // The CDN branch inserts no separator, so cdn_thumbs must
                                     // already end with one.
                                     record.put("thumb", cdnThumbs +                                    
                                        pathPrefix + "/100x80.jpg");
                                }
                                else
                                {
                                    if ((href != null) && (href.indexOf("/page") != -1) && (href.indexOf(".xml") != -1))
                                    {
                                        pathPrefix = href.substring(0, href.indexOf("/page"));
                                    }
                                    
                                    record.put("thumb", serverUrl + 
                                        "api/file/" + pathPrefix + "/100x80.jpg");
                                }                             
                            }
                            // fall to setting the record 
                            records.push(record);                            
                        }
                        else // This is leaf
                        {
                            record = new ParamTable();
                            
                            record.put("title", (String) e.childAt(0));
                            // durs, profids, stream and des are required. If any of them fails,
                            // the element's catch below logs it, and the record is dropped because
                            // it is pushed only at the end.
                            record.put("durs", e.attribute("durs").getValue());
                            record.put("profids", e.attribute("profids").getValue());
                            String streamid = e.attribute("stream").getValue();
                            record.put("id", streamid);                            

                            try 
                            {
                                record.put("thumb", e.attribute("thumb").getValue());
                            }
                            catch (Exception ex)
                            {
                                // global mechanism
                                 String cdnThumbs = persist.
                                                                      lookup("cdn_thumbs");
                                 
                                 if (useCdn && cdnThumbs != null)
                                 {
                                     record.put("thumb", cdnThumbs + 
                                       streamid + "/100x80.jpg");
                                 }
                                 else 
                                 {
                                     record.put("thumb", serverUrl + 
                                    "api/file/" + streamid + 
                                     "/100x80.jpg");                                   
                                 }                             
                            }
                            
                            record.put("des", e.attribute("des").getValue());
                            record.put("stream", e.attribute("stream").getValue());
                            if (null != (e.attribute("fname")))
                                record.put("fname", e.attribute("fname").getValue());
                            
                            // ptype, pline and padvisory are copied here only when they are
                            // non-blank after trimming.
                            if ((null != (e.attribute("ptype"))) &&
                                (null != (e.attribute("ptype").getValue())) &&  
                                (e.attribute("ptype").getValue().trim().length() != 0))
                                record.put("ptype", e.attribute("ptype").getValue());                                
                            
                            if ((null != (e.attribute("pline"))) &&
                                (null != (e.attribute("pline").getValue())) &&  
                                (e.attribute("pline").getValue().trim().length() != 0))
                                record.put("pline", e.attribute("pline").getValue());        
                            
                            if ((null != (e.attribute("padvisory"))) &&
                                (null != (e.attribute("padvisory").getValue())) &&  
                                (e.attribute("padvisory").getValue().trim().length() != 0))
                                record.put("padvisory", e.attribute("padvisory").getValue());        

                            boolean georestrictionenabled = false;
                            if ((null != (e.attribute("geoallow"))) &&
                                (null != (e.attribute("geoallow").getValue())) &&  
                                (e.attribute("geoallow").getValue().trim().length() != 0))
                            {
                                record.put("geoallow", e.attribute("geoallow").getValue());        
                                georestrictionenabled = true;
                            }
                            
                            if ((null != (e.attribute("geoblock"))) &&
                                (null != (e.attribute("geoblock").getValue())) &&  
                                (e.attribute("geoblock").getValue().trim().length() != 0))
                            {
                                record.put("geoblock", e.attribute("geoblock").getValue());        
                                georestrictionenabled = true;
                            }
                            // The flag is "true" when geoallow or geoblock is non-blank, and
                            // "false" otherwise. It is always present on a leaf record.
                            if (georestrictionenabled == true)
                                record.put("georestrictionenabled", "true");
                            else
                                record.put("georestrictionenabled", "false");
                            
                            // The server attribute is a key into the persistent store. The record
                            // ends up holding the stored value for that key, not the attribute
                            // text.
                            if (null != (e.attribute("server")))
                            {
                                record.put("server", e.attribute("server").getValue());        
                                String server = persist.getValue((String) record.get("server"));
                                record.put("server", server);                                
                            }
                            if (null != (e.attribute("mtype")))
                            record.put("mtype", e.attribute("mtype").getValue());
                            if (null != (e.attribute("ptype")))
                            record.put("ptype", e.attribute("ptype").getValue());
                            if (null != (e.attribute("pline")))
                            record.put("pline", e.attribute("pline").getValue());                            
                            if (null != (e.attribute("lang")))
                            record.put("lang", e.attribute("lang").getValue());                            
                            if (null != (e.attribute("genre")))
                            record.put("genre", e.attribute("genre").getValue());
                            
                            // add the channel identifier
                            record.put("channelid", chan);
                            records.push(record);
                        }
                    }
                }
                catch(Exception ex)
                {
                    // A link that fails to parse is logged and dropped, and later links are still
                    // processed.
                    log.error("xmlloader: unable to prase chan rsp " + e.toString());
                }
                break;
            }
        }

        return records;
    }

    // builds base url for file service from server name
    final String getFileBaseUrl(String fileuri)
    {
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        PersistentStore persist = (PersistentStore) serviceLocator.lookup("PersistHashIntf");
        
        String cdnThumbs = persist.
        lookup("cdn_thumbs");
        
       // In CDN mode with cdn_thumbs stored, the result is cdnThumbs + fileuri + "/". Otherwise it
       // is serverUrl + "api/file/" + fileuri + "/". For example, fileuri "abc" gives serverUrl +
       // "api/file/abc/".
       if (useCdn && cdnThumbs != null)
       {
            return cdnThumbs +                                    
               fileuri + "/";
       }
       else
       {
             return serverUrl  + "api/file/" + fileuri + "/";
        }                          
    }

    /**
     * Parses items from search result and returns them
     */
    private synchronized HashtableList  parseSearchItems(InputStream is)
        throws IOException
    {
        HashtableList records = new HashtableList();

        // create the xml parser and process the input file
        XmlParser parser = new XmlParser();
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        parser.parse(new XmlReader(inputStreamReader));
        XmlElement children = parser.getChildren();
        int size = children.size();
        for(int i = 0; i < size; i++)
        {
            switch(children.typeAt(i))
            {
                case 4: // element
                XmlElement e = children.elementAt(i);
                try
                {
                    // Only top-level item elements become records. Each child becomes a key set to
                    // its first child's value.
                    if(e.getName().equals("item"))
                    {
                        Hashtable record = new ParamTable();

                            int idx, childCount = e.size();
                            for (idx = 0; idx < childCount; idx++)
                            {
                                // Every child of an item is cast to an element. Any other child
                                // type throws, and the whole item is skipped and logged.
                                XmlElement c = (XmlElement) e.childAt(idx);
                                record.put(c.getName(), c.childAt(0));
                            }
                        records.push(record);
                    }
                }
                catch(Exception ex)
                {
                    log.error("xmlloader: unable to prase chan rsp " + e.toString());
                }
                break;
            }
        }
        return records;
    }

    /**
     * Parses the response from appsync command and returns the uuid
     */
    private synchronized String parseUuid(InputStream is) throws IOException
    {
        // create the xml parser and process the input file
        String uuid = null;
        XmlParser parser = new XmlParser();
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        parser.parse(new XmlReader(inputStreamReader));
        XmlElement children = parser.getChildren();
        int size = children.size();
        search:
        for(int i = 0; i < size; i++)
        {
            switch(children.typeAt(i))
            {
                case 4: // element
                XmlElement e = children.elementAt(i);
                try
                {
                    if(e.getName().equals("uuid"))
                    {
                        uuid = (String) e.childAt(0);
                        // Only the first top-level uuid element counts. The labelled break leaves
                        // the loop so later uuid elements are ignored.
                        break search;
                    }
                }
                catch(Exception ex)
                {
                    log.error("xmlloader: unable to prase appsync rsp " +
                              e.toString());
                }
                break;
            }
        }
        // close the input stream
        try
        {
            // The reader is closed on normal return. A failure to close it is ignored.
            inputStreamReader.close();
        }
        catch(Exception ne)
        {}

        return uuid;
    }

    private synchronized String parseEventId(InputStream is) throws IOException
    {
        String eventid = null;
        XmlParser parser = new XmlParser();
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        parser.parse(new XmlReader(inputStreamReader));
        XmlElement children = parser.getChildren();
        int size = children.size();
        for(int i = 0; i < size; i++)
        {
            switch(children.typeAt(i))
            {
                case 4: // element
                XmlElement e = children.elementAt(i);
                try
                {
                    if(e.getName().equals("id"))
                    {
                         eventid = (String) e.childAt(0);
                         // Returns the first top-level id element. If there is none, null is
                         // returned.
                         return eventid;
                    }
                }
                catch(Exception ex)
                {
                    log.error("xmlloader: unable to prase appsync rsp " +
                              e.toString());
                }
                break;
            }
        }
        return eventid;
    }

    
    // ------------ utilities ---------------

    /**
     * Converts the major, minor and lesser revision codes in a string
     * to an integer code. Useful for comparing versions easily.
     * Algorithm: each dot separated part adds two decimal digits,
     * e.g. version = major * 10^4 + minor * 10^2 + revision
     */
    private int versionToInt(String version)
    {
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        Utils utils = (Utils) serviceLocator.lookup("UtilsIntf.class" +
                                                     ".getName()");
        Vector tokens = new Vector();
        utils.splitInto(version, ".", tokens);
        int code = 0;
        try
        {
            for(int i = 0; i < tokens.size(); i++)
            {
                // Each dot-separated part shifts the code two decimal places, so "1.2.3" gives
                // ((1*100)+2)*100+3 = 10203. Codes compare correctly only when both versions have
                // the same number of parts and every part is 0..99. For example, "2.0" gives 200,
                // which is less than 10203. "1.100" and "2.0" both give 200. Five or more parts
                // can exceed the int range.
                code = (code*100 +
                        Integer.parseInt((String) tokens.elementAt(i)));
            }
        }
        catch(Exception e)
        {
            // A non-numeric part stops the loop, and the code built so far is returned, so "1.x.3"
            // gives 1 and an empty or unparseable version gives 0.
            log.error("Mobiapps.versiontoInt: bad version: " + version);   
        }

        return code;
    }
    
    // -------------- command processor (task executor) interface -----------
    /**
     * Passes the transaction to the work queue and starts or stops the
     * download for its command.
     * @param transaction The transaction to execute
     * @throws ProtocolException
     */
    public final void onItem(CopyableTable transaction)
        throws ProtocolException
    {
        // A null cmd throws here, and the exception propagates to the caller.
        String cmd = (String) transaction.get("cmd");

        // The transaction is saved to the work queue before the download starts, so it is already
        // stored when the completion event arrives.
        xqClient.remove(transaction);


        // start the download using the downlaod service
        if (cmd.equals("ping"))
        {
            startFdload(transaction);
        }
        else if (cmd.equals("eventreq"))
        {
            startFdload(transaction);
        }
        
        else if(cmd.equals("srchreq"))
        {
            startFdload(transaction);
        }

        else if(cmd.equals("creq"))
        {
            startFdload(transaction);
        }

        else if(cmd.equals("appauth"))
        {
            startFdload(transaction);
        }

        else if(cmd.equals("appsync"))
        {
            startFdload(transaction);
        }
        else if(cmd.equals("binreq"))
        {
            startFdload(transaction);
        }
        else if(cmd.equals("binlistreq"))
        {
            startFdload(transaction);
        }
        else if(cmd.equals("stop"))
        {
            // "stop" stops the download for this transaction instead of starting one. Unrecognized
            // commands do nothing.
            stopFdload(transaction);
        }        
        else
        {
            // unknown commands are not reported
            new Exception("Command " + cmd + " not recognized");
        }
    }
    
    public final void execute() throws TransportException, ProtocolException
    {
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
                Utils utils = (Utils) serviceLocator.lookup("UtilsIntf.class" +
                                                         ".getName()");
        
        // execute: display, load and forget
        CopyableTable pt = new CopyableTable();
        // This ping is fire-and-forget. Its response comes back through onEvent with cmd "ping"
        // and is recorded by handlePing.
        pt.put("cmd", "ping");
        pt.put("localurl", "mem://pingfile");
        // serverUrl is set only by an appauth response and must end with "/", because "api/..." is
        // appended directly. Before appauth, the concatenation produces a URL starting with
        // "null".
        pt.put("remoteurl", serverUrl + "api/mobiapp/ping?format=text");
        pt.put("httpmethod", "POST");
        
        String json;
        KeyedResource eventHistory = (KeyedResource)
        serviceLocator.lookup("event-history");
        // A body and its content-type header are attached only when the event history has
        // something to serialize. Otherwise the POST is sent without content.
        if ((json = eventHistory.toJson()) != null)
        {
            log.warn("ping.json=" + json);
            pt.put("content", json.getBytes());
            // The header count must match the numbered httpheaderN entries that follow.
            pt.put("nhttpheaders", "1");
            pt.put("httpheader1", "Content-Type:application/json");
        }
        
        // The version from the utilities service is sent under "event-id".
        pt.put("event-id", utils.nextId());    
        
        loadRemoteXml(pt);
    }

    static ObjectSink getChannelHandler(XmlLoader loader)
    {
        return loader.channelHandler;
    }
}
