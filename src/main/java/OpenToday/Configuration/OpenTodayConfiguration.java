package OpenToday.Configuration;

import OpenToday.Tools.ExceptionUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class OpenTodayConfiguration
{
    /** Record Store name for i_MaxEventsToShow */
    private final static String RS_RECORD_I_MAX_EVENTS                 = "RS_I_MAX_EVENTS";
    /** Record Store name for i_DaysAheadOffset */
    private final static String RS_RECORD_I_DAYS_AHEAD                 = "RS_I_DAYS_AHEAD";
    /** Record Store name for i_ScreenTopOffset */
    private final static String RS_RECORD_I_TOP_OFFSET                 = "RS_I_TOP_OFFSET";
    /** Record Store name for refresh interval in milliseconds */
    private final static String RS_RECORD_L_REFRESH_INTERVAL           = "RS_L_REFRESH_INTERVAL";
    /** Record Store name for show events from start of day */
    private final static String RS_RECORD_B_SHOW_EVENTS_FROM_START_OF_DAY = "RS_B_EVENT_FROM_START_OF_DAY";
    /** Record Store name for show private events */
    private final static String RS_RECORD_B_SHOW_PRIVATE_EVENTS        = "RS_B_SHOW_PRIVATE_EVENTS";
    /** Record Store Name for no events text */
    private final static String RS_RECORD_S_NO_EVENTS_TEXT             = "RS_S_NO_EVENTS_TEXT";
    /** Record store name for text based Today screen flag */
    private final static String RS_RECORD_B_TEXT_BASED_TODAY_SCREEN    = "RS_B_TEXT_BASED_SCREEN";
    /** Record Store name for UTC events flag */
    private final static String RS_RECORD_B_UTC_EVENTS                 = "RS_B_UTC_EVENTS";
    /** Record Store Name for Backgroud Image Path */
    private final static String RS_RECORD_S_BACKGROUD_IMAGE            = "RS_S_BACKGROUD_IMAGE";
    /** Record Store Name for Backgroud Color */
    private final static String RS_RECORD_IA_BACKGROUD_RGB             = "RS_IA_BACKGROUD_RGB";
    /** Record Store Name for Day text Color */
    private final static String RS_RECORD_IA_DAY_TEXT_RGB              = "RS_IA_DAY_TEXT_RGB";
    /** Record Store Name for Event text Color */
    private final static String RS_RECORD_IA_EVENT_TEXT_RGB            = "RS_IA_EVENT_TEXT_RGB";
    /** Record Store Name for showing overdue tasks*/
    private final static String RS_RECORD_B_SHOW_OVERDUE_TASK          = "RS_B_SHOW_OVERDUE";
    /** Record Store Name for the text to be shown for overdue tasks*/
    private final static String RS_RECORD_S_OVERDUE_TEXT               = "RS_S_OVERDUE_TEXT";
    /** Record Store Name for showing done tasks*/
    private final static String RS_RECORD_B_SHOW_DONE_TASKS            = "RS_B_SHOW_DONE";
    /** Record Store Name for showing today's date if no events*/
    private final static String RS_RECORD_B_SHOW_TODAY_ALWAYS          = "RS_B_SHOW_TODAY_ALWAYS";
    /** Record Store Name for discarding errors*/
    private final static String RS_RECORD_B_DISCARD_ERRORS             = "RS_B_DISCARD_ERRORS";
    /** Record Store Name for the test font size of list title*/
    private final static String RS_RECORD_I_TITLE_FONT_SIZE            = "RS_I_TITLE_FONT_SIZE";
    /** Record Store Name for the text font size of event list items*/
    private final static String RS_RECORD_I_EVENT_FONT_SIZE            = "RS_I_EVENT_FONT_SIZE";
    /** Record Store Name for showing end time of events*/
    private final static String RS_RECORD_B_SHOW_END_TIME              = "RS_B_SHOW_END_TIME";

    private static OpenTodayConfiguration ms_instance = null;
    /**
     * The method is synchronized so two threads cannot each create an instance. The constructor
     * starts a background thread and reads every store.
     */
    public static synchronized OpenTodayConfiguration getInstance()
    {
        if(ms_instance == null)
            ms_instance = new OpenTodayConfiguration();
        return ms_instance;
    }
    
    
    private OpenTodayConfiguration()
    {
        ExceptionUtils.PHASE("start OpenTodayConfiguration");
        // Initialize defaults
        m_maxEvents = 5;
        m_daysAhead = 6;
        m_screenTopOffset = 28;
        m_refreshIntervalInMS = 60*1000;
        m_showEventsFromStartOfToday = false;      
        m_showPrivateEvents = true;
        m_noEventsText = "Nothing";
        m_TextBasedTodayScreen = false;
        m_UTC_events  = true;
        m_backgroundImagePath = "";
        m_backgroundRGB = new int[] {0xFF, 0xFF, 0xFF};
        m_dayTextRGB = new int[] {0, 0, 0};
        m_eventTextRGB = new int[] {0, 0, 0};
        m_showOverdueTasks = true;
        m_overdueTasksText = "Overdue";
        m_showDoneTasks = false;
        m_showTodayAlways = true;
        m_discardErrors = true;
        m_eventFontSize = 8;
        m_titleFontSize = 8;
        m_showEndTime = false;

        ExceptionUtils.PHASE("end OpenTodayConfiguration");
        // Retreive configuration
        try
        {
            // An int read from a stored "" or a non-numeric value throws NumberFormatException,
            // and the remaining reads are skipped.
            m_maxEvents = GetRecordInt(RS_RECORD_I_MAX_EVENTS);
            m_daysAhead = GetRecordInt(RS_RECORD_I_DAYS_AHEAD);
            m_screenTopOffset = GetRecordInt(RS_RECORD_I_TOP_OFFSET);
            m_refreshIntervalInMS = GetRecordLong(RS_RECORD_L_REFRESH_INTERVAL);
            m_showEventsFromStartOfToday = GetRecordBoolean(RS_RECORD_B_SHOW_EVENTS_FROM_START_OF_DAY);
            m_showPrivateEvents = GetRecordBoolean(RS_RECORD_B_SHOW_PRIVATE_EVENTS);
            m_noEventsText = GetRecordString(RS_RECORD_S_NO_EVENTS_TEXT);
            m_TextBasedTodayScreen = GetRecordBoolean(RS_RECORD_B_TEXT_BASED_TODAY_SCREEN);
            m_UTC_events = GetRecordBoolean(RS_RECORD_B_UTC_EVENTS);
            m_backgroundImagePath = GetRecordString(RS_RECORD_S_BACKGROUD_IMAGE);
            m_backgroundRGB = GetRecordIntArray(RS_RECORD_IA_BACKGROUD_RGB);
            m_dayTextRGB = GetRecordIntArray(RS_RECORD_IA_DAY_TEXT_RGB);
            m_eventTextRGB = GetRecordIntArray(RS_RECORD_IA_EVENT_TEXT_RGB);
            m_showOverdueTasks = GetRecordBoolean(RS_RECORD_B_SHOW_OVERDUE_TASK);
            m_overdueTasksText = GetRecordString(RS_RECORD_S_OVERDUE_TEXT);
            m_showDoneTasks = GetRecordBoolean(RS_RECORD_B_SHOW_DONE_TASKS);
            m_showTodayAlways = GetRecordBoolean(RS_RECORD_B_SHOW_TODAY_ALWAYS);
            m_discardErrors = GetRecordBoolean(RS_RECORD_B_DISCARD_ERRORS);
            m_eventFontSize = GetRecordInt(RS_RECORD_I_EVENT_FONT_SIZE);
            m_titleFontSize = GetRecordInt(RS_RECORD_I_TITLE_FONT_SIZE);
            m_showEndTime = GetRecordBoolean(RS_RECORD_B_SHOW_END_TIME);
        }
        catch (Exception e)
        {
            ExceptionUtils.PHASE("RecordStore error "+e.getMessage());
            System.out.println("Exception while reading configuration:"+e.getMessage());
            e.printStackTrace();
        }      
        // Create the background image loader thread
        m_imageLoader = new ImageLoaderThread(m_backgroundImagePath);
        ExceptionUtils.PHASE("end OpenTodayConfiguration");
    }
    
    /**
     * This must be called before get_Display, because Display.getDisplay needs the MIDlet.
     */
    public void InitializeOpenTodayConfiguration(MIDlet p_midlet)
    {
        m_currentMidlet = p_midlet;
    }    
    
    /**
     * Stores the current configuration to permanent storage
     */
    public void Shutdown()
    {
        System.out.println("OpenTodayConfiguration.SaveConfiguration()");
        try
        {
            SaveRecord(RS_RECORD_I_MAX_EVENTS,m_maxEvents);
            SaveRecord(RS_RECORD_I_DAYS_AHEAD,m_daysAhead);
            SaveRecord(RS_RECORD_I_TOP_OFFSET,m_screenTopOffset);
            SaveRecord(RS_RECORD_L_REFRESH_INTERVAL,m_refreshIntervalInMS);
            SaveRecord(RS_RECORD_B_SHOW_EVENTS_FROM_START_OF_DAY,m_showEventsFromStartOfToday);
            SaveRecord(RS_RECORD_B_SHOW_PRIVATE_EVENTS,m_showPrivateEvents);
            SaveRecord(RS_RECORD_S_NO_EVENTS_TEXT,m_noEventsText);
            SaveRecord(RS_RECORD_B_TEXT_BASED_TODAY_SCREEN,m_TextBasedTodayScreen);
            SaveRecord(RS_RECORD_B_UTC_EVENTS,m_UTC_events);
            SaveRecord(RS_RECORD_S_BACKGROUD_IMAGE,m_backgroundImagePath);
            SaveRecord(RS_RECORD_IA_BACKGROUD_RGB,m_backgroundRGB);
            SaveRecord(RS_RECORD_IA_DAY_TEXT_RGB,m_dayTextRGB);
            SaveRecord(RS_RECORD_IA_EVENT_TEXT_RGB,m_eventTextRGB);
            SaveRecord(RS_RECORD_B_SHOW_OVERDUE_TASK,m_showOverdueTasks);
            SaveRecord(RS_RECORD_S_OVERDUE_TEXT,m_overdueTasksText);
            SaveRecord(RS_RECORD_B_SHOW_DONE_TASKS,m_showDoneTasks);
            SaveRecord(RS_RECORD_B_SHOW_TODAY_ALWAYS,m_showTodayAlways);   
            SaveRecord(RS_RECORD_B_DISCARD_ERRORS,m_discardErrors);
            SaveRecord(RS_RECORD_I_EVENT_FONT_SIZE,m_eventFontSize);
            SaveRecord(RS_RECORD_I_TITLE_FONT_SIZE,m_titleFontSize);
            SaveRecord(RS_RECORD_B_SHOW_END_TIME,m_showEndTime);
        }
        catch (Exception e)
        {
            System.out.println("Exception while reading configuration:"+e.getMessage());
            e.printStackTrace();
        }
        // Shutdown the loader thread
        m_imageLoader.Shutdown();
        
    }
    
    
    public Display get_Display()
    {
        return Display.getDisplay(m_currentMidlet);
    }       
    
    // Getters
    
    /**
     * Indicates whether private calendar entries are shown
     */
    private boolean m_showPrivateEvents;
    /**
     * Should private calendar entries be shown?
     * @return true, when shown, false otherwise
     */
    public boolean get_ShowPrivateEvents()
    {
        return m_showPrivateEvents;
    }
    
    
    /**
     * Calculates and returns the local timezone offset.
     * @return The current TimeZone offset in milliseconds (taking into consideration daylight savings time)
     */
    public long get_TimeZoneOffset()
    {
        ExceptionUtils.PHASE("get_TimeZoneOffset");
        TimeZone here = TimeZone.getDefault();
        long offset = here.getRawOffset();
        if(here.useDaylightTime()) // Beware: day light savings
        {
            // The offset in force now (era 1 is AD), so daylight time counts only while it is on
            Calendar now = Calendar.getInstance(here);
            offset = here.getOffset(1, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_WEEK),
                    ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60
                            + now.get(Calendar.SECOND)) * 1000 + now.get(Calendar.MILLISECOND));
        }
        ExceptionUtils.PHASE("end get_TimeZoneOffset "+offset);
        return offset;
    }
    
    /**
     * Indicates whether the list of events should start from Today
     * When set to true, the list of events will show events from today instead
     * of events from Now.
     */
    private boolean m_showEventsFromStartOfToday;
    public boolean get_ShowEventsFromStartOfToday() {return m_showEventsFromStartOfToday; }
    
    /**
     * How many events should maximal be shown
     */
    private int m_maxEvents;
    public int get_MaxEventsToShow() {return m_maxEvents; }
    public void set_MaxEventsToShow(int val) {m_maxEvents = val; }
    
    /**
     * How many days ahead should be checked for events
     */
    private int m_daysAhead; 
    public int get_DaysAheadToLook() { return m_daysAhead; }
    public void set_DaysAheadToLook(int val) { m_daysAhead = val; } 
    
    /**
     * The offset from the top of the screen
     */
    private int m_screenTopOffset;
    public int get_ScreenTopOffset() { return m_screenTopOffset; }
    public void set_ScreenTopOffset(int val) { m_screenTopOffset = val; }
    
    /**
     * Indicates the minimal wait time in milliseconds, before the events list should be refreshed
     * Default is 1 minute (60,000 milliseconds)
     */
    private long m_refreshIntervalInMS;
    public long get_RefreshEventsListInMilliseconds() { return m_refreshIntervalInMS; }
    public void set_RefreshEventsListInMilliseconds(long val) { m_refreshIntervalInMS = val; }
           
    /**
     * Hold the text to show when there aren't any events
     */
    private String m_noEventsText;
    public String get_NoEventsText() {return m_noEventsText;}
    public void set_NoEventsText(String newText) { m_noEventsText = newText; }
    
    /**
     * Holds the path of the background image
     */
    private String m_backgroundImagePath;
    public String get_BackgroundImagePath() {return m_backgroundImagePath;}
    /**
     * The new path is also queued to the loader thread. GetLoadedBackgroundImage keeps returning
     * the previous image until the new load finishes.
     */
    public void set_BackgroundImagePath(String fullPath) 
    { 
        m_backgroundImagePath = fullPath;
        // Queue an image loading request
        m_imageLoader.LoadAnImage(m_backgroundImagePath);
    }
  
    /**
     * Indicates if the Today screen is text based
     */
    private boolean m_TextBasedTodayScreen;
    public boolean get_TextBasedTodayScreen() {return m_TextBasedTodayScreen;}
    public void set_TextBasedTodayScreen(boolean val) {m_TextBasedTodayScreen = val;}
   
    
    /**
     * Indicates if the Events are stored in UTC or local TZ on the PIM repository
     */
    private boolean m_UTC_events;
    public boolean get_EventsStoredInUTC() {return m_UTC_events;}
    public void  set_EventsStoredInUTC(boolean val) {m_UTC_events = val;}
    
    /**
     * Holds the background RGB values
     */
    private int[] m_backgroundRGB;
    /**
     * The stored array itself is returned and kept, not a copy. Changes through it change the
     * configuration that Shutdown saves.
     */
    public int[] get_BackgroundRGB() {return m_backgroundRGB;}
    public void set_BackgroundRGB(int[] val) {m_backgroundRGB = val;}
    
    /**
     * Holds the day text RGB values
     */
    private int[] m_dayTextRGB;
    public int[] get_DayTextRGB() {return m_dayTextRGB;}
    public void set_DayTextRGB(int[] val) {m_dayTextRGB = val;}
    
    /**
     * Holds the event text RGB values
     */
    private int[] m_eventTextRGB;
    public int[] get_EventTextRGB() {return m_eventTextRGB;}
    public void set_EventTextRGB(int[] val) {m_eventTextRGB = val;}
    
    /**
     * Tells if we need to show overdue items
     */
    private boolean m_showOverdueTasks;
    public boolean getShowOverdueItems() {return m_showOverdueTasks;}
    public void setShowOverdueItems(boolean newValue) {m_showOverdueTasks = newValue;}
    
    /**
     * Holds the text to be shown for Overdue items
     */
    private String m_overdueTasksText;
    public String getOverdueItemsTitle() {return m_overdueTasksText;}
    public void setOverdueItemsTitle(String newValue) {m_overdueTasksText = newValue;}
    
    /**
     * Tells if we need to show done tasks
     */
    private boolean m_showDoneTasks;
    public boolean getShowDoneTasks() {return m_showDoneTasks;}
    public void setShowDoneTasks(boolean newValue) {m_showDoneTasks = newValue;}
    
    /**
     * Tells if we need to show Today even if no events
     */
    private boolean m_showTodayAlways;
    public boolean getShowTodayAlways() {return m_showTodayAlways;}
    public void setShowTodayAlways(boolean newValue) {m_showTodayAlways = newValue;}

    /**
     * Tells if we need to discard errors
     */
    private boolean m_discardErrors;
    public boolean getDiscardErrors() {return m_discardErrors;}
    public void setDiscardErrors(boolean newValue) {m_discardErrors = newValue;}

    /**
     * Tells if we need to show the end time of events
     */
    private boolean m_showEndTime;
    public boolean getShowEndTime() {return m_showEndTime;}
    public void setShowEndTime(boolean newValue) {m_showEndTime = newValue;}
    
    /**
     * The font size of the event item's text
     */
    private int m_eventFontSize;
    public int getEventFontSize() {return m_eventFontSize;}
    public void setEventFontSize(int size) {m_eventFontSize = size;}
    
    /**
     * The font size of the title text in the event list
     */
    private int m_titleFontSize;
    public int getTitleFontSize() {return m_titleFontSize;}
    public void setTitleFontSize(int size) {m_titleFontSize = size;}
    
    
    ///////////////////////////////////////////////////////////////////////////
    // Private implementation                                                //
    ///////////////////////////////////////////////////////////////////////////
    
    private MIDlet m_currentMidlet;    
    /**
     * Helping method to create byte[] for storing in RecordStore
     * @param p_strValue The string to convert
     * @return A byte[]
     */
    private static byte[] CreateBytes( String p_strValue ) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream( baos );
        dos.writeUTF( p_strValue );
        return baos.toByteArray();
    }    
    private void SaveRecord(String rs_name, int val) throws IOException, RecordStoreException
    {
        SaveRecord(rs_name,""+val);
    }
  private void SaveRecord(String rs_name, long val) throws IOException, RecordStoreException
    {
        SaveRecord(rs_name,""+val);
    }
    
    private void SaveRecord(String rs_name, int[] valAI) throws IOException, RecordStoreException
    {
        SaveRecord(rs_name,GetRGBString(valAI));
    }
    
    /**
     * Every key has its own record store, named after the key. Each save replaces every record in
     * that store with the new value.
     */
    private void SaveRecord(String rs_name, String val) throws IOException, RecordStoreException
    {     
        RecordStore rs = null;        
        // We need to recreate the record, so delete
        // first
        try 
        {
            rs = RecordStore.openRecordStore(rs_name,true,RecordStore.AUTHMODE_PRIVATE,true);
            RecordEnumeration delE = rs.enumerateRecords(null,null,false);
            while (delE.hasNextElement())
            {
                rs.deleteRecord(delE.nextRecordId());
            }
            delE.destroy();
            rs.closeRecordStore();            
        }
        catch (Exception e) // ignore exceptions
        {
            System.err.println("Exception while deleting record "+rs_name+". Error: "+e.getMessage());
            e.printStackTrace();
        }
        // Store the data
        try
        {            
            // Values are split into records of at most STEP_SIZE bytes. A 20-byte value becomes
            // one 16-byte record and one 4-byte record, and GetRecordString joins them back
            // together.
            byte[] bytes = val.getBytes();
            int STEP_SIZE = 16;
            int offset = 0;
            
            rs = RecordStore.openRecordStore(rs_name,true,RecordStore.AUTHMODE_PRIVATE,true);
            // An empty string adds no records, so it reads back as "" from GetRecordString.
            while (offset < bytes.length)
            {
                int len=bytes.length-offset;
                if (len>STEP_SIZE) len=STEP_SIZE;
                rs.addRecord(bytes,offset,len);
                // Advancing by STEP_SIZE rather than len is fine because only the last chunk can
                // be shorter, and the loop ends after it.
                offset+=STEP_SIZE;
            }
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            System.err.println("Exception while saving record "+rs_name+". Error: "+e.getMessage());
            e.printStackTrace();
        }
    }
    
    private void SaveRecord(String rs_name, boolean val) throws IOException, RecordStoreException
    {
        SaveRecord(rs_name,val?"Y":"N");
    }
    
    private boolean GetRecordBoolean(String rs_name) throws Exception
    {
            // Any stored value other than Y or y, including "", reads as false.
            return GetRecordString(rs_name).equalsIgnoreCase("Y");
    }
    
    private int GetRecordInt(String rs_name) throws Exception
    {
            return Integer.parseInt(GetRecordString(rs_name));
    }
    /**
     * Parses up to three comma-separated ints. For example, "255,0,128" gives {255,0,128}. If
     * parsing fails, the entries already parsed are kept and the rest stay 0. The method never
     * returns null.
     */
    public static int[] GetRGBValues(String RGB_csv)
    {
        int RGB[] = new int[3];
        
        int lastComma = 0;
        try
        {
            for(int i=0; i<3; i++)
            {
                int nextComma =  RGB_csv.indexOf(",",lastComma);
                // A missing comma means the rest of the string is the last component.
                if(nextComma == -1)
                    nextComma = RGB_csv.length();
                String color = RGB_csv.substring(lastComma,nextComma);
                RGB[i] = Integer.parseInt(color);            
                lastComma = nextComma+1;
            }
        }
        catch(Exception e)
        {
            System.err.println("Error while parsing RGB! "+e.getMessage());
            e.printStackTrace();
        }
        return RGB;
    }
    
    /**
     * The array needs at least three entries. Only the first three are written. For example,
     * {255,255,255} becomes "255,255,255".
     */
    public static String GetRGBString(int[] RGB)
    {
        return RGB[0]+","+RGB[1]+","+RGB[2];
    }
    
    private int[] GetRecordIntArray(String rs_name) throws Exception
    {
            return GetRGBValues(GetRecordString(rs_name));
    }
    
    private long GetRecordLong(String rs_name) throws Exception
    {
            return Long.parseLong(GetRecordString(rs_name));
    }
    
    private String GetRecordString(String rs_name) throws Exception
    {
            RecordStore rs = RecordStore.openRecordStore(rs_name,false,RecordStore.AUTHMODE_PRIVATE,false);
            byte[] val = new byte[0];
            
            RecordEnumeration e = null;
            try
            {
                e = rs.enumerateRecords(null,null,false);
                // Each record is prepended to what was read so far, so the value is rebuilt by
                // reversing the enumeration order.
                while (e.hasNextElement())
                {
                    byte[] bytes = e.nextRecord();
                    byte[] joined = new byte[bytes.length + val.length];
                    System.arraycopy(bytes, 0, joined, 0, bytes.length);
                    System.arraycopy(val, 0, joined, bytes.length, val.length);
                    val = joined;
                }
                // Decoded once with the platform default encoding, matching val.getBytes() in
                // SaveRecord, so a character split across two records stays whole.
                return new String(val);
            }
            finally
            {
                if (e!=null)
                    e.destroy();
                rs.closeRecordStore();
            }
    }
    
    /**
     * A thread for loading images in the background
     */
    private class ImageLoaderThread implements Runnable
    {
        private final Object m_monitor = new Object();
        private final Object m_loadWaiter = new Object();
                
        private String m_backgroundImagePath;
        private Image  m_loadedBackgroundImage;
        private Thread m_thread;
        private boolean m_running;
        
        public ImageLoaderThread (String imagePath)
        {
            m_backgroundImagePath = imagePath;
            m_loadedBackgroundImage = null;
            m_running = true;
            m_thread = new Thread(this,"ImageLoaderThread");
            m_thread.start();
        }
        
        public void run()
        {
            // This starts as "", so an empty path is never loaded. A failed or empty load also
            // resets it to "", which lets the same path be retried on the next wake-up.
            String lastLoadedImage = "";
            String requestedImage = "";
            while(m_running)
            {                
                System.out.println("Loader thread b4 lock");
                // The whole load happens while m_monitor is held, so LoadAnImage and
                // GetLoadedImage wait until the read finishes.
                synchronized(m_monitor)
                {
                    requestedImage = m_backgroundImagePath;
                    if(!lastLoadedImage.equals(m_backgroundImagePath)) // load only when path has changed
                    {
                        try
                        {
                            final String prefix = "file:///";
                            String imageToLoad = prefix+m_backgroundImagePath;
                            System.out.println("About to load background image: "+imageToLoad);

                            InputStream in = null;
                            ByteArrayOutputStream bos = null;
                            try{
                                in = Connector.openInputStream(imageToLoad);
                                bos = new ByteArrayOutputStream();
                                int aReadByte = 0;
                                while((aReadByte = in.read())!=-1)
                                {                                    
                                    System.out.print("r");
                                    if(bos.size() % 512 == 0)
                                        System.out.println("r");
                                    
                                    bos.write(aReadByte);
                                }
                                byte[] imageData = bos.toByteArray();

                                // Only a non-empty read replaces the image and records the path as
                                // loaded. A zero-length file clears the image.
                                if (imageData.length > 0) 
                                {                                
                                    System.out.println("Image loaded. Size "+imageData.length);
                                    in.read(imageData, 0, imageData.length);
                                    System.out.println("Image data retreived. Creating image.");
                                    m_loadedBackgroundImage = Image.createImage(imageData, 0, imageData.length);  
                                    lastLoadedImage = m_backgroundImagePath;
                                }
                                else
                                {
                                    System.out.println("Image was not loaded. Size is zero!");
                                    m_loadedBackgroundImage = null;
                                    lastLoadedImage = "";
                                }
                            }  
                            // end of try
                            finally
                            {                                
                                if(in != null)
                                {
                                    try
                                    {
                                        in.close();
                                    }
                                    catch(Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        } // end of try
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            m_loadedBackgroundImage = null;
                            lastLoadedImage = "";
                        }
                    }                        
                }
                
                // Enter waiting mode
                System.out.println("ImageLoader: Wait for something to happen...");
                // The worker sleeps here until LoadAnImage or Shutdown calls notifyAll on
                // m_loadWaiter, unless one of them came since this round began. It then checks
                // m_running and the path again.
                synchronized(m_loadWaiter)
                {
                    try
                    {
                        if (m_running && requestedImage.equals(m_backgroundImagePath))
                            m_loadWaiter.wait();
                    }
                    catch(Exception ex)
                    {
                    }
                }
                System.out.println("ImageLoader: Something happend!");
            }
            System.out.println("ImageLoader: End of thread!");
        }
        
        /**
         * Requests an image to be loaded by the background thread
         * @param path the full path to load 
         */
        public void LoadAnImage(String path)
        {
            System.out.println("LoadAnImage (b4 lock): "+path);
            synchronized(m_monitor)
            {
                System.out.println("LoadAnImage (after lock): "+path);
                m_backgroundImagePath = path;
            }
            synchronized(m_loadWaiter)
            {
                m_loadWaiter.notifyAll();
            }
        }
        
        /**
         * Clearing m_running ends the loop after the current wait. The extra notify on
         * m_loadWaiter wakes the worker so it can see the flag.
         */
        public void Shutdown()
        {
            synchronized(m_monitor)
            {
                m_running = false;   
                m_monitor.notifyAll();
                // TODO: should wait for thread to finish
            }
            // Wake the loader thread so it can leave its loop
            synchronized(m_loadWaiter)
            {
                m_loadWaiter.notifyAll();
            }
        }
        
        /**
         * Returns the last loaded image by this thread
         * @return 
         * The loaded image OR null - if no image was loaded
         */
        private Image GetLoadedImage()
        {
            System.out.println("GetLoadedImage b4 lock");
            synchronized(m_monitor)
            {
                System.out.println("GetLoadedImage after lock");
                return m_loadedBackgroundImage;
            }
        }        
    } // end of image loader thread class     
    private ImageLoaderThread  m_imageLoader;
    /**
     * May block while the loader thread is reading an image, because both take m_monitor.
     */
    public Image GetLoadedBackgroundImage()
    {
        return m_imageLoader.GetLoadedImage();        
    }
}
