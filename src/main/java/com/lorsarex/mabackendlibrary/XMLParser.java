/*
 * Fetches an XML catalogue of app entries over HTTP with Volley, parses it into a DOM, and spreads
 * each entry's fields into public static string lists that callers read once getVAlBool returns
 * true. A numeric version under the menu element picks the path: a newer version is saved to
 * SharedPreferences and its images are downloaded to the app's files directory before the lists
 * are filled; otherwise the saved copy is parsed and the lists are filled at once. When the
 * request fails and no copy is saved, a Handler-driven runnable checks connectivity every 45
 * seconds and refetches. stopbool, set by CloseParserMA, is checked at several points and halts
 * filling. The lists and settings are static, so every instance shares them, and each getXMLString
 * call replaces what an earlier call built.
 */
package com.lorsarex.mabackendlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {
    /**
     * XML tag names. KEY_ITEM is the element that holds one catalogue entry; the others are child
     * tags that also serve as map keys in getArraylistHashMapValue and as case labels in
     * fillLists.
     */
    static final String KEY_ITEM = "app";
    static final String KEY_ID = "id";
    static final String KEY_SHORTDESC = "shortdesc";
    static final String KEY_LONGDESC = "longdesc";
    static final String KEY_DISPLAYNAME = "displayname";
    static final String KEY_BUTTONTEXT = "buttontext";
    static final String KEY_ICONURL = "icon";
    static final String KEY_BANNERURL = "banner";
    static final String KEY_BIGBANNERURL1 = "bigbanner1";
    static final String KEY_BIGBANNERURL2 = "bigbanner2";
    static final String KEY_APPLINK = "applink";
    static final String KEY_CAMPAIGNNAME = "campaignname";

    static final String KEY_BGCOLOR1 = "bgcolor1";
    static final String KEY_BGCOLOR2 = "bgcolor2";
    static final String KEY_BGCOLOR3 = "bgcolor3";
    static final String KEY_BGCOLOR4 = "bgcolor4";
    static final String KEY_TEXTCOLOR1 = "textcolor1";
    static final String KEY_TEXTCOLOR2 = "textcolor2";
    static final String KEY_TEXTCOLOR3 = "textcolor3";
    static final String KEY_TEXTCOLOR4 = "textcolor4";
    static final String KEY_INSTALLBUTTONCOLOR = "installbtncolor";
    static final String KEY_INSTALLTEXTCOLOR = "installtextcolor";

    /**
     * One list per field, appended in entry order by fillLists. Text and colour lists get one
     * element per entry, while the four image lists are filled only when their download flag is 1.
     */
    public static ArrayList<String> app_ids,shortdesc,longdesc,btntxt,appname;
    public static ArrayList<String> icon,banner,bigbanner1,bigbanner2;
    public static ArrayList<String> applink,campaignname;
    public static ArrayList<String> bgcolor1,bgcolor2,bgcolor3,bgcolor4;
    public static ArrayList<String> textcolor1,textcolor2,textcolor3,textcolor4;
    public static ArrayList<String> installbuttoncolor, installtextcolor;


    /**
     * prefs stores the last accepted version under "version_L"+type, and prefsxml stores the raw
     * XML text under "xmlfile"+type; both preference files are also named with the type suffix, so
     * each type keeps its own copy.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs,prefsxml;
    /**
     * The entry list that onPostExecute fills the lists from when the last download of a round
     * finishes; DownloadImagesandFiles assigns it.
     */
    ArrayList<HashMap<String,String>> arrayList=new ArrayList<HashMap<String, String>>();
    SharedPreferences.Editor editorxml;
    static RequestQueue queue;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this instance; checkNetBool reposts itself through it.
     */
    Handler mHandler=new Handler();
    static Context context;
    static String URLstr,moreapps_type;
    /**
     * A value of 1 turns on downloading and file-name listing for the icon, banner and the two big
     * banners respectively; any other value skips them.
     */
    static int download_icon,download_banner,download_bigbanner1,download_bigbanner2;
    ArrayList<HashMap<String,String>> menuItems=new ArrayList<HashMap<String, String>>();
    /**
     * Per-round download counters: downloadcount rises as each task is constructed, finishedcount
     * as each one completes, and both are reset at the start of DownloadImagesandFiles.
     */
    int finishedcount=0,downloadcount=0;
    /**
     * netbool keeps connectivity polling active until a refetch starts, netstopbool records that
     * polling was started and may need removing, valbool marks the lists ready, and stopbool
     * cancels filling.
     */
    static boolean netbool,valbool,netstopbool,stopbool;


    /**
     * True only after fillLists completes for the current fetch; reset to false by each
     * getXMLString call and by CloseParserMA.
     */
    public static boolean getVAlBool(){
        return valbool;
    }

    /**
     * Removes pending connectivity checks and marks the lists unready; stopbool then makes
     * responses, saved-XML loads and download completions that arrive later skip filling.
     */
    public void CloseParserMA(){
        ExitXMLParser();
        valbool=false;
        stopbool=true;
    }

    /**
     * Each call replaces all the shared static lists and settings. Lists read before the response
     * arrives will be empty, and valbool stays false until fillLists completes.
     */
    public void getXMLString(Context con, String urlstr, final String moreappstype, int download1, int download2, int download3, int download4){
        // Arguments are kept in static fields so checkNetBool can repeat exactly this call once
        // the network returns.
        context=con;
        URLstr=urlstr;
        moreapps_type=moreappstype;
        download_icon=download1;
        download_banner=download2;
        download_bigbanner1=download3;
        download_bigbanner2=download4;
        valbool=false;
        stopbool=false;
        prefs = context.getSharedPreferences("moreapps"+moreappstype, Context.MODE_PRIVATE);
        editor = prefs.edit();
        prefsxml=context.getSharedPreferences("xmlfile"+moreappstype, Context.MODE_PRIVATE);
        editorxml = prefsxml.edit();
        // Fresh list objects each call, so a caller still holding a reference to an earlier list
        // keeps seeing the old contents rather than the new fetch.
        app_ids=new ArrayList<String>();
        shortdesc=new ArrayList<String>();
        longdesc=new ArrayList<String>();
        btntxt=new ArrayList<String>();
        appname=new ArrayList<String>();
        icon=new ArrayList<String>();
        banner=new ArrayList<String>();
        bigbanner1=new ArrayList<String>();
        bigbanner2=new ArrayList<String>();
        applink=new ArrayList<String>();
        campaignname=new ArrayList<String>();
        bgcolor1=new ArrayList<String>();
        bgcolor2=new ArrayList<String>();
        bgcolor3=new ArrayList<String>();
        bgcolor4=new ArrayList<String>();
        textcolor1=new ArrayList<String>();
        textcolor2=new ArrayList<String>();
        textcolor3=new ArrayList<String>();
        textcolor4=new ArrayList<String>();
        installbuttoncolor=new ArrayList<String>();
        installtextcolor=new ArrayList<String>();
        // One-element arrays let the anonymous listener assign values declared here, since locals
        // captured by an inner class must be effectively final.
        final String[] responseText = new String[1];
        final Document[] doc = new Document[1];
        try{
            // One queue, with its dispatcher threads, serves every fetch
            if(queue==null)
                queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try{
            StringRequest stringRequest = new StringRequest(Request.Method.GET, urlstr,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            responseText[0] =response;
                            // A body that fails to parse gives a null document, for which
                            // checkVersion returns false, so the saved copy is used instead.
                            doc[0] =getDomElement(responseText[0]);
                            if(!stopbool){
                                // True only when the fetched version is greater than the stored
                                // one, and checkVersion has already stored the new number by then.
                                boolean bool = checkVersion(doc[0]);
                                if (bool) {
                                    // The accepted text becomes the fallback used by later calls
                                    // whose version is not newer and by loadSavedXML after a
                                    // request error.
                                    editorxml.putString("xmlfile"+moreappstype, responseText[0]);
                                    editorxml.commit();
                                    Log.e("AAAAA","***********************************************");
                                }
                                else {
                                    // The fetched body is discarded in favour of the saved copy;
                                    // if that copy does not parse, doc stays null and menuItems
                                    // keeps its earlier contents.
                                    responseText[0] =prefsxml.getString("xmlfile"+moreappstype, "");
                                    doc[0] =getDomElement(responseText[0]);
                                    Log.e("AAAAA","PPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP");
                                }

                                if(!stopbool) {
                                    if (doc[0] != null)
                                        menuItems=getArraylistHashMapValue(doc[0]);

                                    // No entries leaves valbool false and nothing filled, so
                                    // getVAlBool keeps reporting not ready.
                                    if (menuItems.size() == 0)
                                        valbool = false;
                                    else {
                                        // A newer version downloads its images first and fills the
                                        // lists after the downloads finish; an unchanged version
                                        // fills at once, using file names of images saved by an
                                        // earlier round.
                                        if (bool) {
                                            DownloadImagesandFiles(menuItems, moreappstype);
                                        } else {
                                            fillLists(menuItems);
                                        }
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any request failure falls back to the saved XML, which may in turn start
                    // connectivity polling.
                    Log.e("AAAAA","###  VolleyError error");
                    try{
                        loadSavedXML(moreappstype);
                    }
                    catch (OutOfMemoryError e){
                        e.printStackTrace();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            // The request runs asynchronously, so getXMLString returns before any list is filled.
            queue.add(stringRequest);
        }
        catch (Exception e){
            Log.e("AAAAA","volley error -- "+e.getMessage());
        }

    }

    /**
     * Parses the saved XML for this type and fills the lists from it; when nothing usable is
     * saved, it arms polling so the fetch is retried once a connection is available.
     */
    private void loadSavedXML(String moreappstype){

        if(!stopbool){
            String values = prefsxml.getString("xmlfile" + moreappstype, "");
            Document doc = getDomElement(values);
            if (values.length() > 0 && doc != null) {
                menuItems=getArraylistHashMapValue(doc);
                if(!stopbool)
                    fillLists(menuItems);
                Log.e("AAAAA","length og string = "+values.length());
            } else {

                valbool = false;

                // netbool arms checkNetBool, and startNetRunnable runs it once straight away,
                // which also schedules the next check.
                netbool=true;
                startNetRunnable();
                Log.e("AAAAA", "length og string = " + values.length());
            }
        }
    }

    /**
     * Parses XML text into a DOM document, returning null on any failure and logging the error
     * under a numbered tag that tells which kind of exception occurred.
     */
    private Document getDomElement(String xml) {
        Document doc = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try {

            DocumentBuilder db = dbf.newDocumentBuilder();
            // external entities resolve to nothing
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            Log.e("Error: 1", e.getMessage());
            return null;
        } catch (SAXException e) {
            Log.e("Error: 2", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("Error: 3", e.getMessage());
            return null;
        }
        catch (Exception e) {
            Log.e("Error: 4", e.getMessage());
            return null;
        }

        return doc;

    }

    /**
     * Returns the text of the first element named str anywhere below item, or "" when the tag is
     * absent. A null item, as when the document has no menu element, throws inside the try and
     * also yields "".
     */
    private String getValue(Element item, String str) {
        try{
            NodeList n = item.getElementsByTagName(str);
            return this.getElementValue(n.item(0));
        }
        catch (Exception e){
            Log.e("AAAAA","getvalue "+e.getMessage());
            return "";
        }

    }

    /**
     * Returns the value of the first direct text child. A CDATA section is a different DOM node
     * type, so an element holding only CDATA gives "". The text is returned untrimmed.
     */
    private final String getElementValue( Node elem ) {
        Node child;
        if( elem != null){
            if (elem.hasChildNodes()){
                for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() ){
                    if( child.getNodeType() == Node.TEXT_NODE  ){
                        return child.getNodeValue();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Worked example: stored version 3 and fetched "4" returns true and stores 4; fetched "3"
     * returns false and leaves 3. With nothing stored, the default of 0 makes any positive version
     * newer.
     */
    private boolean checkVersion(Document doc) {
        Boolean flag = false;
        if (doc != null) {
            Element menuel = (Element) doc.getElementsByTagName("menu").item(0);
            String s_version = getValue(menuel, "version");
            if (s_version.length() == 0)
                flag = false;
            else {
                Long l_version = Long.parseLong(s_version);
                Long l_val = prefs.getLong("version_L" + moreapps_type, 0);
                if (l_val < l_version) {
                    flag = true;
                    editor.putLong("version_L" + moreapps_type, l_version);
                    editor.commit();
                }
            }

            Log.e("AAAAA", "check version = " + flag);
        }
        return flag;
    }

    private  ArrayList<HashMap<String,String>> getArraylistHashMapValue(Document doc){
        ArrayList<HashMap<String, String>> menuItemsA=new ArrayList<HashMap<String, String>>();

        // getElementsByTagName searches all descendants in document order. Each map receives all
        // 21 keys, with "" for any tag an entry lacks, so fillLists sees every key for every
        // entry.
        NodeList nl = doc.getElementsByTagName(KEY_ITEM);
        for (int i = 0; i < nl.getLength(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            Element e = (Element) nl.item(i);

            map.put(KEY_ID, getValue(e, KEY_ID));
            map.put(KEY_SHORTDESC, getValue(e, KEY_SHORTDESC));
            map.put(KEY_LONGDESC, getValue(e, KEY_LONGDESC));
            map.put(KEY_DISPLAYNAME, getValue(e, KEY_DISPLAYNAME));
            map.put(KEY_BUTTONTEXT, getValue(e, KEY_BUTTONTEXT));
            map.put(KEY_ICONURL, getValue(e, KEY_ICONURL));
            map.put(KEY_BANNERURL, getValue(e, KEY_BANNERURL));
            map.put(KEY_BIGBANNERURL1, getValue(e, KEY_BIGBANNERURL1));
            map.put(KEY_BIGBANNERURL2, getValue(e, KEY_BIGBANNERURL2));
            map.put(KEY_APPLINK, getValue(e, KEY_APPLINK));
            map.put(KEY_CAMPAIGNNAME, getValue(e, KEY_CAMPAIGNNAME));
            map.put(KEY_BGCOLOR1, getValue(e, KEY_BGCOLOR1));
            map.put(KEY_BGCOLOR2, getValue(e, KEY_BGCOLOR2));
            map.put(KEY_BGCOLOR3, getValue(e, KEY_BGCOLOR3));
            map.put(KEY_BGCOLOR4, getValue(e, KEY_BGCOLOR4));
            map.put(KEY_TEXTCOLOR1, getValue(e, KEY_TEXTCOLOR1));
            map.put(KEY_TEXTCOLOR2, getValue(e, KEY_TEXTCOLOR2));
            map.put(KEY_TEXTCOLOR3, getValue(e, KEY_TEXTCOLOR3));
            map.put(KEY_TEXTCOLOR4, getValue(e, KEY_TEXTCOLOR4));
            map.put(KEY_INSTALLBUTTONCOLOR, getValue(e, KEY_INSTALLBUTTONCOLOR));
            map.put(KEY_INSTALLTEXTCOLOR, getValue(e, KEY_INSTALLTEXTCOLOR));

            menuItemsA.add(map);

        }
        return menuItemsA;
    }

    /**
     * Appends each map's values to the static list for its key, entry by entry, so element i of
     * app_ids and the text lists belongs to the i-th app element.
     */
    private void fillLists(ArrayList<HashMap<String,String>> list_AL){
        if(!stopbool){
            String idstr="";
            Iterator<HashMap<String,String>> appiterator = list_AL.iterator();
            while(appiterator.hasNext()) {
                Iterator<Map.Entry<String,String>> iterator=appiterator.next().entrySet().iterator();
                while(iterator.hasNext()) {
                    if(!stopbool){
                        Map.Entry<String,String> pairs=iterator.next();
                        String key=pairs.getKey();
                        String value=pairs.getValue();
                        String extention="";
                        // idstr holds the last id seen and is used to build the image file names
                        // below. It is taken from whichever entry is visited before the image keys
                        // in the map's iteration.
                        if(key.equalsIgnoreCase(KEY_ID))
                            idstr=value;

                        switch(key){
                            case KEY_ID:
                                app_ids.add(value);
                                break;
                            case KEY_SHORTDESC:
                                shortdesc.add(value);
                                break;
                            case KEY_LONGDESC:
                                longdesc.add(value);
                                break;
                            case KEY_DISPLAYNAME:
                                appname.add(value);
                                break;
                            case KEY_BUTTONTEXT:
                                btntxt.add(value);
                                break;
                            case KEY_ICONURL:
                                // "png" is tested before "jpg" anywhere in the URL, so
                                // ".../a.jpg?f=png" gets ".png". With type "1" and id "7" already
                                // visited, ".../i.png" gives "icon17.png". Unlike the banners, an
                                // empty icon URL still adds a name, with no extension.
                                if(value.contains("png"))
                                    extention=".png";
                                else if(value.contains("jpg"))
                                    extention=".jpg";
                                if(download_icon==1 )
                                    icon.add("icon"+moreapps_type+idstr+extention);
                                break;
                            case KEY_BANNERURL:
                                if(value.contains("png"))
                                    extention=".png";
                                else if(value.contains("jpg"))
                                    extention=".jpg";
                                if(download_banner==1)
                                {
                                    // An empty URL adds "" so this list keeps one element per
                                    // entry and stays index-aligned with app_ids.
                                    if(value.length()>0)
                                        banner.add("banner"+moreapps_type+idstr+extention);
                                    else
                                        banner.add("");
                                }
                                break;
                            case KEY_BIGBANNERURL1:
                                if(value.contains("png"))
                                    extention=".png";
                                else if(value.contains("jpg"))
                                    extention=".jpg";
                                if(download_bigbanner1==1 )
                                {
                                    if(value.length()>0)
                                        bigbanner1.add("bigbanner1"+moreapps_type+idstr+extention);
                                    else
                                        bigbanner1.add("");

                                }
                                break;
                            case KEY_BIGBANNERURL2:
                                if(value.contains("png"))
                                    extention=".png";
                                else if(value.contains("jpg"))
                                    extention=".jpg";
                                if(download_bigbanner2==1)
                                {
                                    if(value.length()>0)
                                        bigbanner2.add("bigbanner2"+moreapps_type+idstr+extention);
                                    else
                                        bigbanner2.add("");
                                }
                                break;
                            case KEY_APPLINK:
                                applink.add(value);
                                break;
                            case KEY_CAMPAIGNNAME:
                                campaignname.add(value);
                                break;
                            case KEY_BGCOLOR1:
                                bgcolor1.add(value);
                                break;
                            case KEY_BGCOLOR2:
                                bgcolor2.add(value);
                                break;
                            case KEY_BGCOLOR3:
                                bgcolor3.add(value);
                                break;
                            case KEY_BGCOLOR4:
                                bgcolor4.add(value);
                                break;
                            case KEY_TEXTCOLOR1:
                                textcolor1.add(value);
                                break;
                            case KEY_TEXTCOLOR2:
                                textcolor2.add(value);
                                break;
                            case KEY_TEXTCOLOR3:
                                textcolor3.add(value);
                                break;
                            case KEY_TEXTCOLOR4:
                                textcolor4.add(value);
                                break;
                            case KEY_INSTALLBUTTONCOLOR:
                                installbuttoncolor.add(value);
                                break;
                            case KEY_INSTALLTEXTCOLOR:
                                installtextcolor.add(value);
                                break;
                        }
                    }
                }

            }
            // Set even when list_AL is empty, which marks the lists ready with no entries.
            valbool=true;
        }
    }
    /**
     * Starts one background download for each non-empty image URL whose download flag is 1. File
     * names match those fillLists builds, without the extension.
     */
    private void DownloadImagesandFiles(ArrayList<HashMap<String,String>> list_AL, String moreappstype){

        String idstr="";
        finishedcount=0;
        downloadcount=0;
        // Builds the same names as fillLists without extensions; doInBackground appends the
        // extension it chooses from the URL, so the names on disk and in the lists match.
        Iterator<HashMap<String,String>> appiterator = list_AL.iterator();
        while(appiterator.hasNext()) {
            Iterator<Map.Entry<String,String>> iterator=appiterator.next().entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String,String> pairs=iterator.next();
                String key=pairs.getKey();
                String value=pairs.getValue();
                String filename="";
                if(key.equalsIgnoreCase(KEY_ID))
                    idstr=value;

                switch(key){
                    case KEY_ICONURL:
                        if(value.length() > 0 ) {
                            if(download_icon==1  ) {
                                filename="icon"+moreapps_type+idstr;
                                new DownloadImageFromInternet(filename).execute(value);
                            }
                        }
                        break;
                    case KEY_BANNERURL:
                        if(value.length() > 0 ) {
                            if(download_banner==1  ) {
                                filename="banner"+moreapps_type+idstr;
                                new DownloadImageFromInternet(filename).execute(value);
                            }
                        }
                        break;
                    case KEY_BIGBANNERURL1:
                        if(value.length() > 0 ) {
                            if(download_bigbanner1==1 ) {
                                filename="bigbanner1"+moreapps_type+idstr;
                                new DownloadImageFromInternet(filename).execute(value);
                            }
                        }
                        break;
                    case KEY_BIGBANNERURL2:
                        if(value.length() > 0 ) {
                            if(download_bigbanner2==1 ) {
                                filename="bigbanner2"+moreapps_type+idstr;
                                new DownloadImageFromInternet(filename).execute(value);
                            }
                        }
                        break;
                }
            }
        }
        // onPostExecute runs fillLists on this list once all the downloads queued above have
        // finished; with none queued, it runs here. Lists already filled (a download again) are
        // not filled twice.
        arrayList=list_AL;
        if(downloadcount==0 && !valbool && !stopbool)
            fillLists(arrayList);
    }

    /**
     * Downloads one image on a worker thread and saves it in onPostExecute on the main thread,
     * where finishedcount is counted against downloadcount to decide when to fill the lists.
     */
    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        String filename;
        String fileext;
        public DownloadImageFromInternet(String filename1) {
            this.filename=filename1;
            // Counted as it is made, so onPostExecute knows how many downloads this round holds
            downloadcount++;
        }
        protected Bitmap doInBackground(String... urls) {
            // A URL containing neither "png" nor "jpg" leaves fileext null, and nothing is saved.
            if(urls[0].contains("png"))
                fileext=".png";
            else if(urls[0].contains("jpg"))
                fileext=".jpg";
            Bitmap bimage = null;
            try {
                InputStream in = new java.net.URL(urls[0]).openStream();
                // decodeStream returns null for data that is not an image, and any exception also
                // leaves bimage null; onPostExecute treats both the same way.
                bimage = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                Log.e("Error Message", "AAAAA  "+e.getMessage());
                e.printStackTrace();
            }

            return bimage;
        }
        protected void onPostExecute(Bitmap result) {

            // Images go to the app's private files directory, the same base that callers can join
            // with the listed file names.
            String folderpath = context.getApplicationContext().getFilesDir().getAbsolutePath();
            File fileloc=new File(folderpath);
            try {
                if(!fileloc.exists())
                    fileloc.mkdirs();
            } catch (Exception e) {
                Log.e("AAAAAA","image saving error");
            }
            // With fileext null, the concatenation produces a name ending in "null", but the check
            // below then skips writing.
            String final_filename=filename+fileext;
            File file = new File(fileloc, final_filename);
            // isInsideFolder keeps writes within the files directory; an id such as "../x"
            // resolves outside it and the image is not written.
            if (result != null && fileext != null && isInsideFolder(fileloc, file)) {
                // An existing file is replaced, so a later version's image overwrites the earlier
                // one under the same name.
                if (file.exists()) {
                    file.delete();
                }
                try {
                    OutputStream fOut = null;
                    fOut = new FileOutputStream(file);
                    // Quality 100 only affects JPEG; PNG is lossless and ignores it.
                    if(fileext.contains("png"))
                        result.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    else if(fileext.contains("jpg"))
                        result.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.close();
                } catch (Exception e) {
                    Log.e("error", "AAAAA"+e.getCause());
                }
            } else {
                Log.e("AAAAAA","image saving error");
            }

            // Counted on both success and failure, so a failed image still lets the round complete
            // and the lists get filled.
            finishedcount++;
            // fillLists runs once, when the number of finished tasks equals the number of downloads
            // that DownloadImagesandFiles queued. arrayList must be set before any task finishes,
            // which DownloadImagesandFiles does after queueing them.
            if(finishedcount==downloadcount && !valbool && !stopbool){
                fillLists(arrayList);
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * A trailing separator is required: base ".../files" does not accept ".../files2/a", because
     * that path does not start with ".../files/".
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs only after startNetRunnable; it removes every pending post of checkNetBool and clears
     * the started flag.
     */
    public void stopNetRunnable(){
        if(netstopbool)
        {
            Log.e("AAAAA","net stoprunnable");
            mHandler.removeCallbacks(checkNetBool);
            netstopbool=false;
        }
    }

    /**
     * Runs the check once, synchronously on the calling thread; the runnable keeps rescheduling
     * itself through mHandler while netbool holds.
     */
    public void startNetRunnable(){
        Log.e("AAAAA","net runnable");
        try{
            checkNetBool.run();
        }
        catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        netstopbool=true;
    }

    /**
     * Every run while netbool is true posts the next run 45000 ms later before checking
     * connectivity. Trace: at 0 s there is no network, so the next run is at 45 s; at 45 s the
     * network is up, so it posts for 90 s, refetches and clears netbool; the run at 90 s takes the
     * else branch and stops.
     */
    public Runnable checkNetBool=new Runnable() {
         @Override
         public void run() {
             if (netbool) {
                 mHandler.postDelayed(checkNetBool, 45000);
                 Log.e("AAAAA", "*****  net");
                 if(isNetworkAvailable()){
                     try{
                         // The refetch reuses the stored arguments; if it fails again with nothing
                         // saved, loadSavedXML sets netbool and starts a fresh polling chain.
                         getXMLString(context, URLstr, moreapps_type, download_icon, download_banner, download_bigbanner1, download_bigbanner2);
                     }
                     catch (OutOfMemoryError e){
                         e.printStackTrace();
                     }
                     catch (Exception e){
                         e.printStackTrace();
                     }
                     netbool=false;
                 }
             }
             else{
                 Log.e("AAAAA", "net false");
                 stopNetRunnable();
             }
         }
     };

    /**
     * Only stops polling; unlike CloseParserMA it leaves stopbool and valbool as they are, so
     * in-flight work can still fill the lists.
     */
    public void ExitXMLParser(){
        stopNetRunnable();
    }

    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo requires the ACCESS_NETWORK_STATE permission; no active network
        // counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Re-runs the downloads for the entries from the last parse, but only when the type matches
     * the current moreapps_type. Because valbool is already true once the lists are filled, the
     * completed round does not fill them again.
     */
    public void DownloadImageAgain(String moreappstype){
        if(menuItems.size()>=0 && moreapps_type.equalsIgnoreCase(moreappstype)){
            DownloadImagesandFiles(menuItems, moreappstype);
        }
    }

}
