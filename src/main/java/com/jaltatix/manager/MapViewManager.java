/*
 * Runs the map screen. It picks one of three map engines (Baidu, Google Maps or Mapbox) from the
 * "Map" preference and the configured country, builds that engine lazily and swaps its view into
 * the content layout; most later calls branch on that choice. It places the device's own position
 * and polls other users' positions, drawing each user with an icon and stacking order ranked
 * speaker, SOS, selected, status 3, status 2, then the rest. It also fetches and draws one user's
 * track between two picked times, and on Baidu it draws driving or walking route plans and KML
 * overlays. Much state is shared across methods: currentMap, the per-engine marker maps, icon
 * caches keyed by "name_state", and the markers currently highlighted. For that reason
 * updateSpeakerAndSOSMarker restores the old highlights before it applies new ones. Google and
 * Mapbox deliver their map objects through callbacks, so most methods first check them for null.
 */
package com.jaltatix.manager;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.api.ActionCallbackListener;
import com.jaltatix.api.AppAction;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.CountryMap;
import com.jaltatix.entity.Placemark;
import com.jaltatix.entity.PlacemarkLineString;
import com.jaltatix.entity.PlacemarkPoint;
import com.jaltatix.entity.PlacemarkPolygon;
import com.jaltatix.entity.User;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.CoordinateUtil;
import com.jaltatix.util.DexUtil;
import com.jaltatix.util.DimenUtil;
import com.jaltatix.util.Log;
import com.jaltatix.util.ReadKml;
import com.jaltatix.view.MySpinner;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Polyline;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.localization.LocalizationPlugin;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance per MainView. The constructor builds the screen's views and the track time range at
 * once, but no map engine exists until setMap runs.
 */
public class MapViewManager {
    private final static String TAG = MapViewManager.class.getSimpleName();
    /**
     * Engine ids, compared with the value stored under the "Map" preference and with currentMap.
     * currentMap starts at -1, so the first setMap call for any engine passes its "currentMap !=
     * ..." check.
     */
    private static final int Map_Google = 0;
    private static final int Map_Mapbox = 1;
    private static final int Map_Baidu = 2;
    /**
     * Minimum gap of 2000 ms between two track requests. ViewTrack clears CanGetTrack, and a
     * delayed runnable sets it back after this interval.
     */
    private static final int Time_OperationInterval = 1000 * 2;
    /**
     * Selects which end of the track range showPickTimeDialog edits and which value setTime treats
     * as fixed.
     */
    private static final int Type_Track_StartTime = 1;
    private static final int Type_Track_EndTime = 2;
    /**
     * Stacking ranks for Baidu overlays, where a higher value draws above a lower one.
     * getZIndex_baidu maps a user's state onto the user ranks. Track points, track lines and KML
     * shapes use zIndex_Track, which places them above ordinary online markers and below selected,
     * SOS and speaker markers.
     */
    private static final int zIndex_MyPosition = 0;
    private static final int zIndex_Offline = 1;
    private static final int zIndex_OtherGroup = 2;
    private static final int zIndex_Online = 3;
    private static final int zIndex_Track = 4;
    private static final int zIndex_Selected = 5;
    private static final int zIndex_SOS = 6;
    private static final int zIndex_Speaker = 7;
    /**
     * Root view of the map screen, inflated in initView and handed out by getView. Every engine's
     * map view is placed inside its RelativeLayout_mapContent.
     */
    public View View_Map;

    public View View_GoogleMap;
    public View View_BaiduMap;
    public View View_Mapbox;
    private Spinner Spinner_user, Spinner_mapMode, Spinner_showType;
    /**
     * One-shot focus requests. When set, updateSpeakerAndSOSMarker centres the map on the next
     * matching speaker or SOS marker, then clears the flag.
     */
    private boolean needFocusOnSpeaker = false;
    private boolean needFocusOnSOS = false;
    private TextView TextView_begin, TextView_end;
    private RelativeLayout RelativeLayout_title;
    private LinearLayout LinearLayout_time;
    private ImageView ImageView_mapBack;
    private MainView mainView;
    private MyAdapterViewSelectedListener myAdapterViewSelectedListener;
    private CheckBox CheckBox_focusOnSpeaker;
    private CompoundButton.OnCheckedChangeListener myCompondButtonCheckedChangeListener;
    private TextView TextView_getTrack, TextView_clearSOSMark;
    private RelativeLayout RelativeLayout_mapContent;
    private BaiduMap baiduMap;
    private MapView MapView_baidu;
    /**
     * Baidu icons for track points, track start and end, and own position, plus the plain
     * per-state user icons without names. initBaiduMap fills them through
     * initBitmapDescriptor_baidu before any marker is added.
     */
    private BitmapDescriptor BitmapDescriptor_baidu_point, BitmapDescriptor_baidu_start, BitmapDescriptor_baidu_end, BitmapDescriptor_baidu_myPosition, BitmapDescriptor_baidu_thisGroup, BitmapDescriptor_baidu_otherGroup, BitmapDescriptor_baidu_offLine, BitmapDescriptor_baidu_selected;
    /**
     * The own-position marker is created on the first location and then moved.
     * selectedMarker_baidu remembers which user marker currently shows the selected icon, so that
     * icon can be reverted later.
     */
    private Marker Marker_baidu_myPosition, selectedMarker_baidu;
    private LatLng LatLng_baidu;
    /**
     * Set once the Baidu map has been centred at zoom 7 on the first known location. After that,
     * location updates move the own marker but leave the camera alone.
     */
    private boolean HasSetCenter_baidu = false;
    private boolean hasInitBaiduMap = false;
    /**
     * Engine currently shown, or -1 before setMap has shown one. It gates the Google and Mapbox
     * branches. The Baidu branches are chosen by currentUseBaiduMap instead.
     */
    private int currentMap = -1;
    /**
     * Markers of the currently drawn Baidu track. clearTrack removes them, and their count feeds
     * updateClearMarkerVisibility.
     */
    private ArrayList<Marker> Marker_baidu_points = new ArrayList<Marker>();
    /**
     * User markers keyed by user id. They are created once and then moved, re-iconed, shown or
     * hidden on every poll, so the map always holds the same marker object for a given user.
     */
    private Map<Long, Marker> Marker_baidu_users = new HashMap<Long, Marker>();
    /**
     * Polyline of the current Baidu track, removed by clearTrack.
     */
    private Overlay Track_baidu;
    private TextView TextView_info_baidu, TextView_info_google;
    /**
     * Marker showing the speaker icon after the last updateSpeakerAndSOSMarker. It is reverted and
     * cleared at the start of the next call.
     */
    private Marker speakerMarker_baidu;
    /**
     * Name of the user last focused via focusOnUser. updateSpinnerUser uses it to re-select the
     * same entry after the adapter is rebuilt.
     */
    private String lastUserSpinnerSelectedUserName;
    /**
     * dateFormat formats display times and parses them back for the 15-minute filter.
     * trackDateFormat builds the begin and end strings sent with track requests.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat trackDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Epoch milliseconds bounding the track request. setTime keeps them apart by at most 12 hours
     * and at least 1 second, falling back to lastTrackTimeDiffer otherwise.
     */
    private long Track_startTime, Track_endTime;
    /**
     * False during the 2-second window after a track request. ViewTrack refuses new requests while
     * it is false.
     */
    private boolean CanGetTrack = true;
    /**
     * SOS-highlighted Baidu markers from the last update. They are reverted and the list is
     * refilled each time updateSpeakerAndSOSMarker runs.
     */
    private ArrayList<Marker> sosMarkers_baidu = new ArrayList<Marker>();
    /**
     * Cache of rendered Baidu icons that carry a name, keyed by user name plus a state suffix such
     * as "_sos". Each distinct key is rendered from a template view only once.
     */
    private HashMap<String, BitmapDescriptor> HashMap_bitmapDescriptor_baidu = new HashMap<String, BitmapDescriptor>();
    private ImageView ImageView_up, ImageView_down, ImageView_left, ImageView_right;
    /**
     * Time the Baidu info window was last opened. showUsersPosition_baidu closes the window on a
     * poll only when it has been open longer than 10 seconds.
     */
    private long lastBaiduMapShowInfoWindowTime;
    /**
     * ms
     */
    private long iLastZoomTime;
    /**
     * Id of the user picked in the user spinner, or 0 when none has been picked. That user gets
     * the selected icon and rank unless it is the speaker or an SOS user.
     */
    private long selectedUserId;
    /**
     * Fallback track span in seconds. setTime uses it when the span between the two times leaves
     * the range 1 second to 12 hours. It starts at 3600 through resetTrackTime.
     */
    private long lastTrackTimeDiffer;
    /**
     * Pixel sizes of user-marker icons, set per VersionType in initView. The online size is used
     * for this-group, SOS and selected templates; the plain size for other-group and offline; the
     * speaking size for the speaking template.
     */
    private int mark_drawable_width, mark_drawable_height, mark_drawable_online_width, mark_drawable_online_height, mark_drawable_speaking_width, mark_drawable_speaking_height;

    private GoogleMap googleMap;
    /**
     * The Google collections are created only when the Play services dex is present (see
     * initData), so code reachable without a Google map checks them for null.
     */
    private ArrayList<com.google.android.gms.maps.model.Marker> Marker_google_points;
    private Map<Long, com.google.android.gms.maps.model.Marker> Marker_google_users;
    private com.google.android.gms.maps.model.Marker Marker_google_myPosition, selectedMarker_google;
    private Polyline Track_google;
    /**
     * Google counterparts of the Baidu descriptors. They stay null when
     * initBitmapDescriptor_google finds Play services unavailable.
     */
    private com.google.android.gms.maps.model.BitmapDescriptor BitmapDescriptor_google_point, BitmapDescriptor_google_start, BitmapDescriptor_google_end, BitmapDescriptor_google_myPosition, BitmapDescriptor_google_thisGroup, BitmapDescriptor_google_otherGroup, BitmapDescriptor_google_offLine, BitmapDescriptor_google_selected;
    private com.google.android.gms.maps.model.LatLng LatLng_google;
    private boolean HasSetCenter_google = false;
    private ArrayList<com.google.android.gms.maps.model.Marker> sosMarkers_google;
    private com.google.android.gms.maps.model.Marker speakerMarker_google;
    /**
     * Cache of named Google icons, keyed the same way as HashMap_bitmapDescriptor_baidu.
     */
    private HashMap<String, com.google.android.gms.maps.model.BitmapDescriptor> HashMap_google_bitmapDescriptor;

    private MapboxMap mapboxMap;
    private com.mapbox.mapboxsdk.maps.MapView MapView_mapbox;
    /**
     * Mapbox track line, removed in clearTrack.
     */
    private com.mapbox.mapboxsdk.annotations.Polyline Track_mapbox;
    private ArrayList<com.mapbox.mapboxsdk.annotations.Marker> Marker_mapbox_points = new ArrayList<com.mapbox.mapboxsdk.annotations.Marker>();
    private Map<Long, com.mapbox.mapboxsdk.annotations.Marker> Marker_mapbox_users = new HashMap<Long, com.mapbox.mapboxsdk.annotations.Marker>();
    /**
     * Cache of named Mapbox icons, keyed by user name plus a state suffix.
     */
    private HashMap<String, Icon> HashMap_mapbox_icon = new HashMap<String, Icon>();
    private TextView TextView_info_mapbox;
    private com.mapbox.mapboxsdk.annotations.Marker Marker_mapbox_myPosition, speakerMarker_mapbox, selectedMarker_mapbox;
    private Icon Icon_mapbox_point, Icon_mapbox_start, Icon_mapbox_end, Icon_mapbox_myPosition, Icon_mapbox_thisGroup, Icon_mapbox_otherGroup, Icon_mapbox_offline, Icon_mapbox_selected;
    private com.mapbox.mapboxsdk.geometry.LatLng LatLng_mapbox;
    private boolean HasSetCenter_mapbox = false;
    private ArrayList<com.mapbox.mapboxsdk.annotations.Marker> sosMarkers_mapbox = new ArrayList<com.mapbox.mapboxsdk.annotations.Marker>();
    /**
     * Shared template views, one per marker state. The getters set the name text on a template and
     * then snapshot it to a bitmap, so a cached bitmap shows the name set just before that
     * snapshot.
     */
    private View View_thisGroup, View_otherGroup, View_offLine, View_sos, View_selected, View_speaking;
    private boolean hasInitGoogleMap = false;
    private boolean hasInitMapboxMap = false;
    private MapFragment MapFragment_google;
    /**
     * Formatted time of the last own-location fix. It is shown in the own-position marker's info
     * text.
     */
    private String locationTime;
    /**
     * Resource ids of the user-marker images. initView may replace the defaults per VersionType
     * before initMapTextView and the descriptor builders read them.
     */
    private int drawable_id_online, drawable_id_offline, drawable_id_othergroup, drawable_id_speaking, drawable_id_selected;
    /**
     * Track and KML line width in pixels: 4 dp, or 2 dp on big screens. Mapbox tracks use half of
     * it.
     */
    private int polylineWidth;
    /**
     * Drawn driving routes keyed by user id. It is created on the first route result, and a new
     * route for the same user replaces the old one.
     */
    public HashMap<Long, DrivingRouteOverlay> drivingRouteOverlayMap;
    /**
     * KML overlays added by showKml, keyed by file name.
     */
    private Map<String, ArrayList<Overlay>> marker_baidu_kmls;
    /**
     * Marker whose info window is open on the Baidu map, or null. showUsersPosition_baidu closes
     * the window when it hides this marker.
     */
    public Marker showInfoWindowMarker_baidu;

    /**
     * initData must run first: initView attaches the checkbox listener and the spinner listener
     * that initData creates.
     */
    public MapViewManager(MainView mainView) {
        this.mainView = mainView;
        initData();
        initView();
    }

    /**
     * Fetches the shared checkbox listener from MainView and creates the spinner listener used by
     * all three spinners.
     */
    private void initData() {
        myCompondButtonCheckedChangeListener = mainView.getCompondButtonCheckedChangeListener();
        myAdapterViewSelectedListener = new MyAdapterViewSelectedListener();
        // Google marker collections are allocated only when the Play services classes exist.
        // Without them these fields stay null, and the code paths that may run without a Google
        // map test them for null.
        if (DexUtil.isGooglePlayServiceDexExist()) {
            Marker_google_points = new ArrayList<com.google.android.gms.maps.model.Marker>();
            Marker_google_users = new HashMap<Long, com.google.android.gms.maps.model.Marker>();
            sosMarkers_google = new ArrayList<com.google.android.gms.maps.model.Marker>();
            HashMap_google_bitmapDescriptor = new HashMap<String, com.google.android.gms.maps.model.BitmapDescriptor>();
        }
    }

    /**
     * Chooses marker images and sizes, builds the marker templates, inflates the map screen, wires
     * the spinners and checkbox, and applies device- and version-specific visibility. It ends by
     * setting a one-hour track range that ends now.
     */
    public void initView() {
        // Defaults for all builds. The VersionType branches below replace some or all of them.
        drawable_id_online = R.drawable.insession;
        drawable_id_offline = R.drawable.offline;
        drawable_id_othergroup = R.drawable.online;
        drawable_id_speaking = R.drawable.insession_spk;
        drawable_id_selected = R.drawable.insession_selected;

        mark_drawable_width = AndroidUtil.getDp(mainView, R.dimen.dp25);
        mark_drawable_height = AndroidUtil.getDp(mainView, R.dimen.dp25);
        mark_drawable_online_width = AndroidUtil.getDp(mainView, R.dimen.dp25);
        mark_drawable_online_height = AndroidUtil.getDp(mainView, R.dimen.dp25);
        mark_drawable_speaking_width = AndroidUtil.getDp(mainView, R.dimen.dp25);
        mark_drawable_speaking_height = AndroidUtil.getDp(mainView, R.dimen.dp25);

        // These builds use one image for every online state and 30 dp for every size. This has to
        // happen before initMapTextView, which sizes the templates from these fields.
        if (Config.VersionType == Config.VERSION_fl_spddt || Config.VersionType == 334 || Config.VersionType == Config.VERSION_TYT98_FL || Config.VersionType == Config.VERSION_zfy_fl || Config.VersionType == Config.VERSION_puxing_fl || Config.VersionType == Config.VERSION_zfy_klx_M9_fl) {
            drawable_id_online = AndroidUtil.getDrawableResourceId("jingcha_online");
            drawable_id_offline = AndroidUtil.getDrawableResourceId("jingcha_offline");
            drawable_id_othergroup = AndroidUtil.getDrawableResourceId("jingcha_online");
            drawable_id_speaking = AndroidUtil.getDrawableResourceId("jingcha_online");
            drawable_id_selected = AndroidUtil.getDrawableResourceId("jingcha_online");

            mark_drawable_width = AndroidUtil.getDp(mainView, R.dimen.dp30);
            mark_drawable_height = AndroidUtil.getDp(mainView, R.dimen.dp30);
            mark_drawable_online_width = AndroidUtil.getDp(mainView, R.dimen.dp30);
            mark_drawable_online_height = AndroidUtil.getDp(mainView, R.dimen.dp30);
            mark_drawable_speaking_width = AndroidUtil.getDp(mainView, R.dimen.dp30);
            mark_drawable_speaking_height = AndroidUtil.getDp(mainView, R.dimen.dp30);
        } else if (Config.VersionType == 350) {
            drawable_id_online = AndroidUtil.getDrawableResourceId("wujing_online");
            drawable_id_offline = AndroidUtil.getDrawableResourceId("wujing_offline");
            drawable_id_othergroup = AndroidUtil.getDrawableResourceId("wujing_othergroup");
            drawable_id_speaking = AndroidUtil.getDrawableResourceId("wujing_speaking");
            drawable_id_selected = AndroidUtil.getDrawableResourceId("wujing_speaking");

            mark_drawable_width = DimenUtil.dip2px(mainView, 20);
            mark_drawable_height = DimenUtil.dip2px(mainView, 34);
            mark_drawable_online_width = AndroidUtil.getDp(mainView, R.dimen.dp30);
            mark_drawable_online_height = AndroidUtil.getDp(mainView, R.dimen.dp40);
            mark_drawable_speaking_width = DimenUtil.dip2px(mainView, 30);
            mark_drawable_speaking_height = DimenUtil.dip2px(mainView, 40);
        }


        // Builds the state templates now that image ids and sizes are final. The descriptor and
        // icon builders use the same fields later.
        initMapTextView();

        View_Map = mainView.getLayoutInflater().inflate(R.layout.map, null);
        Spinner_showType = (Spinner) View_Map.findViewById(R.id.Spinner_showType);
        Spinner_user = (Spinner) View_Map.findViewById(R.id.Spinner_user);
        TextView_begin = (TextView) View_Map.findViewById(R.id.TextView_begin);
        TextView_end = (TextView) View_Map.findViewById(R.id.TextView_end);
        CheckBox_focusOnSpeaker = (CheckBox) View_Map.findViewById(R.id.CheckBox_focusOnSpeaker);
        RelativeLayout_mapContent = (RelativeLayout) View_Map.findViewById(R.id.RelativeLayout_mapContent);
        Spinner_mapMode = (Spinner) View_Map.findViewById(R.id.Spinner_mapMode);
        TextView_clearSOSMark = (TextView) View_Map.findViewById(R.id.TextView_clearSOS);
        LinearLayout_time = (LinearLayout) View_Map.findViewById(R.id.LinearLayout_time);
        TextView_getTrack = (TextView) View_Map.findViewById(R.id.TextView_getTrack);
        ImageView_up = (ImageView) View_Map.findViewById(R.id.ImageView_up);
        ImageView_down = (ImageView) View_Map.findViewById(R.id.ImageView_down);
        ImageView_left = (ImageView) View_Map.findViewById(R.id.ImageView_left);
        ImageView_right = (ImageView) View_Map.findViewById(R.id.ImageView_right);
        RelativeLayout_title = (RelativeLayout) View_Map.findViewById(R.id.RelativeLayout_title);
        ImageView_mapBack = (ImageView) View_Map.findViewById(R.id.ImageView_mapBack);

        // The time range row is hidden on this board and on the builds checked below. Track
        // requests still use the stored range.
        if (Build.BOARD.equals("DJ016")) {
            LinearLayout_time.setVisibility(View.GONE);
        }

        if (Config.VersionType == Config.VERSION_kirisun_M50) {
            LinearLayout_time.setVisibility(View.GONE);
        }
        if (Config.VersionType == Config.VERSION_nanfeng) {
            LinearLayout_time.setVisibility(View.GONE);
        }

        // On-screen arrow buttons, whose handlers call mapScrollBy, appear only when the
        // configuration asks for them.
        if (Config.needShowMapDirectionButton()) {
            ImageView_up.setVisibility(View.VISIBLE);
            ImageView_down.setVisibility(View.VISIBLE);
            ImageView_left.setVisibility(View.VISIBLE);
            ImageView_right.setVisibility(View.VISIBLE);
        }

        if (Config.IsSimplePTTViewVersion()) {
            ImageView_mapBack.setVisibility(View.VISIBLE);
        }
        // Puts the speaker image, 30 dp square, at the checkbox's right end. setBounds is needed
        // because setCompoundDrawables uses the drawable's own bounds.
        Drawable drawable = mainView.getResources().getDrawable(R.drawable.status_speaking);
        drawable.setBounds(0, 0, AndroidUtil.getDp(mainView, R.dimen.dp30), AndroidUtil.getDp(mainView, R.dimen.dp30));
        CheckBox_focusOnSpeaker.setCompoundDrawables(null, null, drawable, null);
        // The listener is attached before the saved value is applied, so restoring a saved true
        // passes through the shared listener in MainView.
        CheckBox_focusOnSpeaker.setOnCheckedChangeListener(myCompondButtonCheckedChangeListener);

        // Restores the "focus on speaker" choice from shared preferences, defaulting to unchecked.
        Boolean focusOnSpeaker = AndroidUtil.loadSharedPreferences(mainView, "FocusOnSpeaker", false);
        CheckBox_focusOnSpeaker.setChecked(focusOnSpeaker);

        Drawable drawable_clean = mainView.getResources().getDrawable(R.drawable.clean);
        drawable_clean.setBounds(0, 0, AndroidUtil.getDp(mainView, R.dimen.dp30), AndroidUtil.getDp(mainView, R.dimen.dp30));
        TextView_clearSOSMark.setCompoundDrawables(null, drawable_clean, null, null);

        // Map-mode entries map by position to normal (0), satellite or hybrid (1) and traffic (2)
        // in MyAdapterViewSelectedListener.
        ArrayAdapter<String> adapter_mapMode = new ArrayAdapter<String>(mainView, R.layout.spinner_item_switch, mainView.getResources().getStringArray(R.array.mapMode));
        adapter_mapMode.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        Spinner_mapMode.setAdapter(adapter_mapMode);
        Spinner_mapMode.setOnItemSelectedListener(myAdapterViewSelectedListener);

        // The layout must declare Spinner_user as a MySpinner, or this cast throws. The selection
        // listener relies on its drop-down flag to tell user picks from programmatic ones.
        MySpinner mySpinner = (MySpinner) Spinner_user;
        mySpinner.setRepeatMonitor(true);
        Spinner_user.setOnItemSelectedListener(myAdapterViewSelectedListener);

        // Show-type entries map by index to the filter in the position pollers: 0 shows everyone,
        // 1 hides users whose status is not 1, 2 hides status 1, and 3 hides fixes older than 15
        // minutes.
        String[] showType = mainView.getResources().getStringArray(R.array.showType);
        ArrayAdapter<String> adapter_type = new ArrayAdapter<String>(mainView, R.layout.spinner_item_switch, showType);
        adapter_type.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        Spinner_showType.setAdapter(adapter_type);
        Spinner_showType.setOnItemSelectedListener(myAdapterViewSelectedListener);

        // Clamps a stored index that no longer fits the array and saves the clamped value. For
        // example, a stored 5 with four entries becomes 3.
        int showTypeIdx = AndroidUtil.loadSharedPreferences(mainView, "ShowType", 0);
        if (showTypeIdx >= showType.length) {
            showTypeIdx = showType.length - 1;
            AndroidUtil.saveSharedPreferences(mainView, "ShowType", showTypeIdx);
        }
        Spinner_showType.setSelection(showTypeIdx, true);

        // On these devices both the time row and the get-track button are hidden.
        if (Constant.isSTDevice()) {
            LinearLayout_time.setVisibility(View.GONE);
            TextView_getTrack.setVisibility(View.GONE);
        }

        // These builds lay out the begin and end fields side by side, each 70 dp wide with a
        // bordered background. Begin text is green and end text is red, and the icons are removed.
        if (Config.VersionType == Config.VERSION_iptalkie || Config.VersionType == 208) {
            LinearLayout_time.setOrientation(LinearLayout.HORIZONTAL);
            TextView_begin.setWidth(AndroidUtil.getDp(mainView, R.dimen.dp70));
            TextView_end.setWidth(AndroidUtil.getDp(mainView, R.dimen.dp70));
            TextView_begin.setCompoundDrawables(null, null, null, null);
            TextView_end.setCompoundDrawables(null, null, null, null);
            TextView_begin.setBackgroundResource(R.drawable.selector_whiteborder);
            TextView_end.setBackgroundResource(R.drawable.selector_whiteborder);
            TextView_begin.setTextColor(Color.GREEN);
            TextView_end.setTextColor(Color.RED);

            // Small margins separate the two fields: begin gets right, top and bottom margins, and
            // end gets left, top and bottom.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) TextView_begin.getLayoutParams();
            lp.rightMargin = AndroidUtil.getDp(mainView, R.dimen.dp5);
            lp.topMargin = AndroidUtil.getDp(mainView, R.dimen.dp5);
            lp.bottomMargin = AndroidUtil.getDp(mainView, R.dimen.dp5);
            TextView_begin.setLayoutParams(lp);

            lp = (ViewGroup.MarginLayoutParams) TextView_end.getLayoutParams();
            lp.leftMargin = AndroidUtil.getDp(mainView, R.dimen.dp5);
            lp.topMargin = AndroidUtil.getDp(mainView, R.dimen.dp5);
            lp.bottomMargin = AndroidUtil.getDp(mainView, R.dimen.dp5);
            TextView_end.setLayoutParams(lp);
        }

        if (Config.hideMapTitle()) {
            RelativeLayout_title.setVisibility(View.GONE);
        }

        // On these models each arrow button shrinks to a 25 dp square.
        if (android.os.Build.MODEL.equals("PNC 370") || android.os.Build.MODEL.equals("PNC380")) {
            int width = AndroidUtil.getDp(mainView, R.dimen.dp25);
            AndroidUtil.updateViewSize(ImageView_up, width, width);
            AndroidUtil.updateViewSize(ImageView_down, width, width);
            AndroidUtil.updateViewSize(ImageView_left, width, width);
            AndroidUtil.updateViewSize(ImageView_right, width, width);
        }

        polylineWidth = DimenUtil.dip2px(mainView, 4);
        if (AndroidUtil.isBigScreen(mainView)) {
            polylineWidth = DimenUtil.dip2px(mainView, 2);
        }

        // On this model the time row stays visible only when the touch UI value read from the
        // system is "1".
        if (android.os.Build.MODEL.equals("SHX9400")) {
            String ssn = AndroidUtil.getSyatemTouchUI();
            if (!ssn.equals("1")) {
                LinearLayout_time.setVisibility(View.GONE);
            }
        }

        if (Config.VersionType == Config.VERSION_Ctyon_GT) {
            LinearLayout_time.setVisibility(View.GONE);
        }

        // Must come after the TextView lookups above, because setTime writes the formatted times
        // into TextView_begin and TextView_end.
        resetTrackTime();
    }

    /**
     * Inflates one map_mark template per state (map_mark_sos for SOS), sets each state's image and
     * sizes it from the mark_drawable fields. The getters later render these templates into named
     * marker icons.
     */
    public void initMapTextView() {
        View_thisGroup = (LinearLayout) mainView.getLayoutInflater().inflate(R.layout.map_mark, null);
        View_offLine = (LinearLayout) mainView.getLayoutInflater().inflate(R.layout.map_mark, null);
        View_otherGroup = (LinearLayout) mainView.getLayoutInflater().inflate(R.layout.map_mark, null);
        View_speaking = (LinearLayout) mainView.getLayoutInflater().inflate(R.layout.map_mark, null);
        View_sos = (LinearLayout) mainView.getLayoutInflater().inflate(R.layout.map_mark_sos, null);
        View_selected = (LinearLayout) mainView.getLayoutInflater().inflate(R.layout.map_mark, null);

        ImageView thisGroupImageView = (ImageView) View_thisGroup.findViewById(R.id.ImageView_icon);
        ImageView offlineImageView = (ImageView) View_offLine.findViewById(R.id.ImageView_icon);
        ImageView otherGroupImageView = (ImageView) View_otherGroup.findViewById(R.id.ImageView_icon);
        ImageView speakingImageView = (ImageView) View_speaking.findViewById(R.id.ImageView_icon);
        ImageView sosImageView = (ImageView) View_sos.findViewById(R.id.ImageView_icon);
        ImageView sosMarkImageView = (ImageView) View_sos.findViewById(R.id.ImageView_sos);
        ImageView selectedImageView = (ImageView) View_selected.findViewById(R.id.ImageView_icon);

        thisGroupImageView.setImageResource(drawable_id_online);
        offlineImageView.setImageResource(drawable_id_offline);
        otherGroupImageView.setImageResource(drawable_id_othergroup);
        speakingImageView.setImageResource(drawable_id_speaking);
        // The SOS template uses the online image under a separate SOS badge, sized in the lines
        // below.
        sosImageView.setImageResource(drawable_id_online);
        selectedImageView.setImageResource(drawable_id_selected);

        AndroidUtil.updateViewSize(thisGroupImageView, mark_drawable_online_width, mark_drawable_online_height);
        AndroidUtil.updateViewSize(offlineImageView, mark_drawable_width, mark_drawable_height);
        AndroidUtil.updateViewSize(otherGroupImageView, mark_drawable_width, mark_drawable_height);
        AndroidUtil.updateViewSize(speakingImageView, mark_drawable_speaking_width, mark_drawable_speaking_height);
        AndroidUtil.updateViewSize(sosImageView, mark_drawable_online_width, mark_drawable_online_height);
        AndroidUtil.updateViewSize(selectedImageView, mark_drawable_online_width, mark_drawable_online_height);

        // The SOS badge is 1.5 times the online icon width, with integer division. For example, a
        // 60 px online width gives a 90 px square badge.
        int sosWidth = mark_drawable_online_width * 3 / 2;
        AndroidUtil.updateViewSize(sosMarkImageView, sosWidth, sosWidth);
    }

    /**
     * Decodes each image, scales it to its pixel size and wraps it for Baidu. Track points are 10
     * dp squares, start and end flags 25×35 dp and own position 25 dp. The four user-state icons
     * use the per-build sizes, with the selected icon at the plain (not online) size.
     */
    public void initBitmapDescriptor_baidu() {
        BitmapDescriptor_baidu_point = BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), R.drawable.startpoint), AndroidUtil.getDp(mainView, R.dimen.dp10), AndroidUtil.getDp(mainView, R.dimen.dp10)));
        BitmapDescriptor_baidu_start = BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), R.drawable.start), AndroidUtil.getDp(mainView, R.dimen.dp25), AndroidUtil.getDp(mainView, R.dimen.dp35)));
        BitmapDescriptor_baidu_end = BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), R.drawable.end), AndroidUtil.getDp(mainView, R.dimen.dp25), AndroidUtil.getDp(mainView, R.dimen.dp35)));
        BitmapDescriptor_baidu_myPosition = BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), R.drawable.position), AndroidUtil.getDp(mainView, R.dimen.dp25), AndroidUtil.getDp(mainView, R.dimen.dp25)));

        BitmapDescriptor_baidu_thisGroup = BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), drawable_id_online), mark_drawable_online_width, mark_drawable_online_height));
        BitmapDescriptor_baidu_otherGroup = BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), drawable_id_othergroup), mark_drawable_width, mark_drawable_height));
        BitmapDescriptor_baidu_offLine = BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), drawable_id_offline), mark_drawable_width, mark_drawable_height));
        BitmapDescriptor_baidu_selected = BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), drawable_id_selected), mark_drawable_width, mark_drawable_height));
    }

    /**
     * Same images and sizes as the Baidu version. It returns early, leaving every Google
     * descriptor null, when Play services are reported unavailable.
     */
    public void initBitmapDescriptor_google() {
        if (!AndroidUtil.GooglePlayServicesAvailable(mainView, false)) {
            return;
        }
        BitmapDescriptor_google_point = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), R.drawable.startpoint), AndroidUtil.getDp(mainView, R.dimen.dp10), AndroidUtil.getDp(mainView, R.dimen.dp10)));
        BitmapDescriptor_google_start = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), R.drawable.start), AndroidUtil.getDp(mainView, R.dimen.dp25), AndroidUtil.getDp(mainView, R.dimen.dp35)));
        BitmapDescriptor_google_end = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), R.drawable.end), AndroidUtil.getDp(mainView, R.dimen.dp25), AndroidUtil.getDp(mainView, R.dimen.dp35)));
        BitmapDescriptor_google_myPosition = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), R.drawable.position), AndroidUtil.getDp(mainView, R.dimen.dp25), AndroidUtil.getDp(mainView, R.dimen.dp25)));

        BitmapDescriptor_google_thisGroup = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), drawable_id_online), mark_drawable_online_width, mark_drawable_online_height));
        BitmapDescriptor_google_otherGroup = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), drawable_id_othergroup), mark_drawable_width, mark_drawable_height));
        BitmapDescriptor_google_offLine = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), drawable_id_offline), mark_drawable_width, mark_drawable_height));
        BitmapDescriptor_google_selected = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), drawable_id_selected), mark_drawable_width, mark_drawable_height));
    }

    /**
     * Shows the engine the preferences ask for, unless it is already shown. Baidu wins whenever
     * currentUseBaiduMap is true, even if the preference names another engine. Each switch builds
     * the engine once, swaps the content view, records currentMap and re-places the own marker.
     */
    public void setMap() {
        int defaultMap = AndroidUtil.loadSharedPreferences(mainView, "Map", Constant.getDefaultMap(mainView));
        Log.i(TAG, "setMap:" + defaultMap);
        Log.i(TAG, "currentMap:" + currentMap);
        try {
            // currentUseBaiduMap is true for the configured China country or a stored value of 2,
            // so a stored 0 (Google) is ignored in that country.
            if (currentUseBaiduMap()) {
                if (currentMap != Map_Baidu) {
                    initBaiduMap();
                    // Clearing the container first keeps only one engine view attached at a time.
                    RelativeLayout_mapContent.removeAllViews();
                    RelativeLayout_mapContent.addView(View_BaiduMap);
                    currentMap = Map_Baidu;
                    // Re-places the own marker immediately if a location was already received,
                    // instead of waiting for the next fix.
                    setMyLocationData_baidu();
                }
            } else if (defaultMap == Map_Google) {
                if (currentMap != Map_Google) {
                    // Without the Play services dex nothing is shown, and currentMap keeps its old
                    // value, so the next setMap call tries again.
                    if (DexUtil.isGooglePlayServiceDexExist()) {
                        initGoogleMap();
                        RelativeLayout_mapContent.removeAllViews();
                        RelativeLayout_mapContent.addView(View_GoogleMap);
                        currentMap = Map_Google;
                        setMyLocationData_google();
                    }
                }
            } else if (defaultMap == Map_Mapbox) {
                if (currentMap != Map_Mapbox) {
                    // Same pattern for Mapbox, gated on the Mapbox classes being present.
                    if (AndroidUtil.isPresentMapbox(mainView)) {
                        initMapboxMap();
                        RelativeLayout_mapContent.removeAllViews();
                        RelativeLayout_mapContent.addView(View_Mapbox);
                        currentMap = Map_Mapbox;
                        setMyLocationData_mapbox();
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including the inflation error initGoogleMap rethrows, is only logged.
            // Because currentMap is assigned after init, a failed engine stays marked as not
            // shown.
            Log.e("initGoogleMap", CommonUtil.getStackTrace(ex));
        }
    }

    /**
     * The clear button undoes both SOS highlights and tracks (see showCancelSOSMarkDialog), so it
     * is visible while any engine has an SOS-highlighted marker or a drawn track point. The Google
     * lists are checked for null because they exist only with Play services.
     */
    public void updateClearMarkerVisibility() {
        boolean visible = false;
        if (sosMarkers_baidu.size() > 0) {
            visible = true;
        } else {
            if (sosMarkers_google != null) {
                if (sosMarkers_google.size() > 0) {
                    visible = true;
                }
            }
            if (sosMarkers_mapbox.size() > 0) {
                visible = true;
            }
        }
        if (Marker_baidu_points.size() > 0) {
            visible = true;
        } else {
            if (Marker_google_points != null) {
                if (Marker_google_points.size() > 0) {
                    visible = true;
                }
            }
            if (Marker_mapbox_points.size() > 0) {
                visible = true;
            }
        }
        if (visible) {
            TextView_clearSOSMark.setVisibility(View.VISIBLE);
        } else {
            TextView_clearSOSMark.setVisibility(View.GONE);
        }
    }

    /**
     * Two phases. First, every marker highlighted last time (speaker, SOS, selected) gets its icon
     * recomputed; the getters read the service's current speaker and SOS set, so a marker whose
     * state ended returns to its status icon. Then the current speaker, SOS users and selected
     * user on the active engine get their highlighted icons and are remembered for the next call.
     */
    public void updateSpeakerAndSOSMarker() {
        Log.i(TAG, "updateSpeakerAndSOSMarker");
        Log.i(TAG, "updateSpeakerAndSOSMarker:speakerMarker_baidu:" + speakerMarker_baidu);
        if (speakerMarker_baidu != null) {
            updateBaiDuMarker(speakerMarker_baidu);
            speakerMarker_baidu = null;
        }
        if (speakerMarker_google != null) {
            updateGoogleMarker(speakerMarker_google);
            speakerMarker_google = null;
        }
        if (speakerMarker_mapbox != null) {
            updateMapBoxMarker(speakerMarker_mapbox);
            speakerMarker_mapbox = null;
        }
        // The revert covers all three engines regardless of which one is active. The lists are
        // emptied after reverting and refilled below.
        if (sosMarkers_baidu != null) {
            for (Marker marker : sosMarkers_baidu) {
                updateBaiDuMarker(marker);
            }
            sosMarkers_baidu.clear();
        }
        if (sosMarkers_google != null) {
            for (com.google.android.gms.maps.model.Marker marker : sosMarkers_google) {
                updateGoogleMarker(marker);
            }
            sosMarkers_google.clear();
        }
        if (sosMarkers_mapbox != null) {
            for (com.mapbox.mapboxsdk.annotations.Marker marker : sosMarkers_mapbox) {
                updateMapBoxMarker(marker);
            }
            sosMarkers_mapbox.clear();
        }
        if (selectedMarker_baidu != null) {
            updateBaiDuMarker(selectedMarker_baidu);
            selectedMarker_baidu = null;
        }
        if (selectedMarker_google != null) {
            updateGoogleMarker(selectedMarker_google);
            selectedMarker_google = null;
        }
        if (selectedMarker_mapbox != null) {
            updateMapBoxMarker(selectedMarker_mapbox);
            selectedMarker_mapbox = null;
        }
        // Read once, so the speaker test and the SOS exclusion use the same value.
        long speakerId = mainView.getService().getSpeakerId();
        if (currentUseBaiduMap()) {
            Log.i(TAG, "updateSpeakerAndSOSMarker:speakerId:" + speakerId);
            // Baidu branch: ids 0 and below mean no speaker. A speaker with no marker yet, for
            // example before the first poll, is skipped.
            if (speakerId > 0) {
                Marker marker_speaker = Marker_baidu_users.get(speakerId);
                Log.i(TAG, "updateSpeakerAndSOSMarker:marker_speaker:" + marker_speaker);
                if (marker_speaker != null) {
                    updateBaiDuMarker(marker_speaker);
                    // One-shot focus, zooming to 18 on the DJ016 board and to 20 elsewhere. The
                    // flag is cleared right after, so only this update recentres.
                    if (needFocusOnSpeaker) {
                        if (Build.BOARD.equals("DJ016")) {
                            setCenter_baidu(marker_speaker.getPosition(), 18F);
                        } else {
                            setCenter_baidu(marker_speaker.getPosition(), 20F);
                        }
                        needFocusOnSpeaker = false;
                    }
                    speakerMarker_baidu = marker_speaker;
                }
            }
            // A user who is both speaker and SOS keeps the speaker highlight and is not added to
            // sosMarkers_baidu. Comparing the Long id with the long speakerId unboxes it, so ids
            // compare by value.
            for (Long sosUserId : mainView.getService().getSOSUserIds()) {
                if (sosUserId != speakerId) {
                    Marker marker_sos = Marker_baidu_users.get(sosUserId);
                    Log.i(TAG, "updateSpeakerAndSOSMarker:marker_sos:" + marker_sos);
                    if (marker_sos != null) {
                        Log.i(TAG, "updateSpeakerAndSOSMarker:updateBaiDuMarker");
                        updateBaiDuMarker(marker_sos);
                        sosMarkers_baidu.add(marker_sos);
                        // Because needFocusOnSOS is cleared on the first hit, only the first SOS
                        // marker found in the set's iteration order is centred.
                        if (needFocusOnSOS) {
                            if (Build.BOARD.equals("DJ016")) {
                                setCenter_baidu(marker_sos.getPosition(), 18F);
                            } else {
                                setCenter_baidu(marker_sos.getPosition(), 20F);
                            }
                            needFocusOnSOS = false;
                        }
                    }
                }
            }
            // The selected highlight applies only when that user is neither speaker nor SOS. Those
            // states already draw with higher priority, and recording the marker here would make
            // the next call revert it twice.
            if (selectedUserId > 0) {
                if (selectedUserId != speakerId && !mainView.getService().getSOSUserIds().contains(selectedUserId)) {
                    Marker marker_selected = Marker_baidu_users.get(selectedUserId);
                    Log.i(TAG, "updateSpeakerAndSOSMarker:marker_selected:" + marker_selected);
                    if (marker_selected != null) {
                        updateBaiDuMarker(marker_selected);
                        selectedMarker_baidu = marker_selected;
                    }
                }
            }
        } else {
            // The Google branch runs only when currentMap is Google, which setMap sets only when
            // the Play services dex exists, so Marker_google_users is allocated here.
            if (currentMap == Map_Google) {
                if (mainView.getService().getSpeakerId() > 0) {
                    com.google.android.gms.maps.model.Marker marker_speaker = Marker_google_users.get(speakerId);
                    if (marker_speaker != null) {
                        updateGoogleMarker(marker_speaker);
                        if (needFocusOnSpeaker) {
                            if (Build.BOARD.equals("DJ016")) {
                                setCenter_google(marker_speaker.getPosition(), 18F);
                            } else {
                                setCenter_google(marker_speaker.getPosition(), 20F);
                            }
                            needFocusOnSpeaker = false;
                        }
                        speakerMarker_google = marker_speaker;
                    }
                }
                for (Long sosUserId : mainView.getService().getSOSUserIds()) {
                    if (sosUserId != speakerId) {
                        com.google.android.gms.maps.model.Marker marker_sos = Marker_google_users.get(sosUserId);
                        if (marker_sos != null) {
                            updateGoogleMarker(marker_sos);
                            sosMarkers_google.add(marker_sos);
                            if (needFocusOnSOS) {
                                if (Build.BOARD.equals("DJ016")) {
                                    setCenter_google(marker_sos.getPosition(), 18F);
                                } else {
                                    setCenter_google(marker_sos.getPosition(), 20F);
                                }
                                needFocusOnSOS = false;
                            }
                        }
                    }
                }
                if (selectedUserId > 0) {
                    if (selectedUserId != speakerId && !mainView.getService().getSOSUserIds().contains(selectedUserId)) {
                        com.google.android.gms.maps.model.Marker marker_selected = Marker_google_users.get(selectedUserId);
                        if (marker_selected != null) {
                            updateGoogleMarker(marker_selected);
                            selectedMarker_google = marker_selected;
                        }
                    }
                }
            } else if (currentMap == Map_Mapbox) {
                // The Mapbox branch is also gated on the Mapbox classes being present before any
                // Mapbox marker is touched.
                if (AndroidUtil.isPresentMapbox(mainView)) {
                    if (mainView.getService().getSpeakerId() > 0) {
                        com.mapbox.mapboxsdk.annotations.Marker marker_speaker = Marker_mapbox_users.get(speakerId);
                        if (marker_speaker != null) {
                            updateMapBoxMarker(marker_speaker);
                            if (needFocusOnSpeaker) {
                                if (Build.BOARD.equals("DJ016")) {
                                    setCenter_mapbox(marker_speaker.getPosition(), 18F);
                                } else {
                                    setCenter_mapbox(marker_speaker.getPosition(), 20F);
                                }
                                needFocusOnSpeaker = false;
                            }
                            speakerMarker_mapbox = marker_speaker;
                        }
                    }
                    for (Long sosUserId : mainView.getService().getSOSUserIds()) {
                        if (sosUserId != speakerId) {
                            com.mapbox.mapboxsdk.annotations.Marker marker_sos = Marker_mapbox_users.get(sosUserId);
                            if (marker_sos != null) {
                                updateMapBoxMarker(marker_sos);
                                sosMarkers_mapbox.add(marker_sos);
                                if (needFocusOnSOS) {
                                    if (Build.BOARD.equals("DJ016")) {
                                        setCenter_mapbox(marker_sos.getPosition(), 18F);
                                    } else {
                                        setCenter_mapbox(marker_sos.getPosition(), 20F);
                                    }
                                    needFocusOnSOS = false;
                                }
                            }
                        }
                    }
                    if (selectedUserId > 0) {
                        if (selectedUserId != speakerId && !mainView.getService().getSOSUserIds().contains(selectedUserId)) {
                            com.mapbox.mapboxsdk.annotations.Marker marker_selected = Marker_mapbox_users.get(selectedUserId);
                            if (marker_selected != null) {
                                updateMapBoxMarker(marker_selected);
                                selectedMarker_mapbox = marker_selected;
                            }
                        }
                    }
                }
            }
        }
        // Refreshes the clear button now that the SOS lists have been rebuilt.
        updateClearMarkerVisibility();
    }

    /**
     * Recomputes icon and stacking rank from the user's current state. The user id comes from the
     * "userId" extra that showUsersPosition_baidu attaches to user markers, so only such markers
     * should be passed. Users no longer in the active group keep their old look.
     */
    public void updateBaiDuMarker(Marker marker) {
        if (marker != null) {
            Long userId = (Long) marker.getExtraInfo().get("userId");
            if (userId != null) {
                User user = mainView.getService().getActiveGroupUser(userId);
                if (user != null) {
                    Log.i(TAG, "updateBaiDuMarker:" + user.getName());
                    marker.setIcon(getBitmapDescriptor_baidu(user));
                    marker.setZIndex(getZIndex_baidu(user));
                }
            }
        }
    }

    /**
     * Google user markers store the user id as their title, so the title must be a decimal number
     * for Long.valueOf. Only the icon is refreshed, because z-index here is not set per state.
     */
    public void updateGoogleMarker(com.google.android.gms.maps.model.Marker marker) {
        if (marker != null) {
            Long userId = Long.valueOf(marker.getTitle());
            if (userId != null) {
                User user = mainView.getService().getActiveGroupUser(userId);
                if (user != null) {
                    marker.setIcon(getBitmapDescriptor_google(user));
                }
            }
        }
    }

    /**
     * Mapbox needs the explicit updateMarker call after setIcon for the new icon to be drawn. User
     * ids are kept in the title, as on Google.
     */
    public void updateMapBoxMarker(com.mapbox.mapboxsdk.annotations.Marker marker) {
        if (marker != null) {
            Long userId = Long.valueOf(marker.getTitle());
            if (userId != null) {
                User user = mainView.getService().getActiveGroupUser(userId);
                if (user != null) {
                    marker.setIcon(getIcon_mapbox(user));
                    mapboxMap.updateMarker(marker);
                }
            }
        }
    }

    public View getView() {
        return View_Map;
    }

    /**
     * Uses the user spinner's position as an index into PocService.UserList. A position out of
     * range, including -1 when nothing is selected, does nothing.
     */
    public void getTrack() {
        int position = Spinner_user.getSelectedItemPosition();
        if (position >= 0 && position < PocService.UserList.size()) {
            ViewTrack(PocService.UserList.get(position).getId());
        }
    }

    /**
     * Requests the track of one user for the current time range on whichever engine is active. It
     * refuses without privilege 4096 or within 2 seconds of the previous request, and ignores ids
     * of 0 or below.
     */
    public void ViewTrack(final long userId) {
        if (!mainView.getService().hasPrivilege(4096)) {
            AndroidUtil.showToast(mainView, mainView.getString(R.string.noPrivilege));
            return;
        }
        if (CanGetTrack == false) {
            AndroidUtil.showToast(mainView, mainView.getString(R.string.tooFrequentOperation));
            return;
        }
        if (userId > 0) {
            // On the DJ016 board the range is forced to the 12 hours ending at Track_endTime. For
            // example, an end of 20:00 gives a start of 08:00.
            if (Build.BOARD.equals("DJ016")) {
                Track_startTime = Track_endTime - 1000 * 60 * 60 * 12;
            }
            if (currentUseBaiduMap()) {
                getTrack_baidu(userId);
            } else {
                if (currentMap == Map_Google) {
                    if (AndroidUtil.GooglePlayServicesAvailable(mainView, true)) {
                        getTrack_google(userId);
                    }
                } else if (currentMap == Map_Mapbox) {
                    getTrack_mapbox(userId);
                }
            }
            // The throttle is armed after the request is issued, even if the active engine branch
            // returned early because its map was not ready.
            CanGetTrack = false;
            mainView.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CanGetTrack = true;
                }
            }, Time_OperationInterval);
        }
    }

    /**
     * Fetches the track and draws it as markers plus a line on the Baidu map. It returns at once
     * while the Baidu map does not exist.
     */
    public void getTrack_baidu(final long userId) {
        if (baiduMap == null) return;
        String beginTimeStr = trackDateFormat.format(Track_startTime);
        String endTimeStr = trackDateFormat.format(Track_endTime);
        // Outside the configured China country, the range is shifted into the stored server time
        // zone (direction -1) before formatting. Inside it, local times are sent unchanged.
        if (!CountryMap.getCountry().isChina(PocService.getCountryIndex(mainView))) {
            int timezone = AndroidUtil.loadSharedPreferences(mainView, Constant.ServerTimeZoneEn, Constant.getDefaultServerTimeZoneEn());
            Calendar startCalendar = CommonUtil.transTimeInMillis(timezone, Track_startTime, -1);
            beginTimeStr = trackDateFormat.format(startCalendar.getTime());
            Calendar endCalendar = CommonUtil.transTimeInMillis(timezone, Track_endTime, -1);
            endTimeStr = trackDateFormat.format(endCalendar.getTime());
        }

        AppAction.getInstance(mainView).GetTrack(userId, beginTimeStr, endTimeStr, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String response) {
                // The previous track on every engine is removed before the new one is drawn, even
                // when the response turns out to hold no track.
                clearTrack();
                Log.i("getTrack_baidu", response);
                // Expects records "lat,lng,time" separated by ";". A response without any ";"
                // counts as no track. Records of 10 characters or fewer, such as blank ones, are
                // skipped.
                if (response.contains(";")) {
                    List<LatLng> latLngList = new ArrayList<LatLng>();
                    String[] ss = response.split(";");
                    for (int i = 0; i < ss.length; i++) {
                        if (ss[i].length() > 10) {
                            String[] sss = ss[i].split(",");
                            double lat = Double.parseDouble(sss[0]);
                            double lng = Double.parseDouble(sss[1]);
                            String time = sss[2];
                            // Outside China, each point's time is shifted back from the server
                            // zone (direction 1), and its coordinates are converted with wgs2bd
                            // before drawing. Inside China, both are used as received.
                            if (!CountryMap.getCountry().isChina(PocService.getCountryIndex(mainView))) {
                                int timezone = AndroidUtil.loadSharedPreferences(mainView, Constant.ServerTimeZoneEn, Constant.getDefaultServerTimeZoneEn());
                                Calendar calendar = CommonUtil.transTime(timezone, time, 1);
                                time = dateFormat.format(calendar.getTime());
                                double[] doubles = CoordinateUtil.wgs2bd(lat, lng);
                                lat = doubles[0];
                                lng = doubles[1];
                            }
                            LatLng latLng = new LatLng(lat, lng);
                            latLngList.add(latLng);
                            BitmapDescriptor bitmapDescriptor = BitmapDescriptor_baidu_point;
                            // The first record gets the end flag and recentres the map without
                            // changing zoom. The record at index ss.length - 2 gets the start
                            // flag, and all others get the point icon. For example, with five
                            // records, index 0 is the end, index 3 the start, and indexes 1, 2 and
                            // 4 are points.
                            if (i == 0) {
                                bitmapDescriptor = BitmapDescriptor_baidu_end;
                                setCenter_baidu(latLng, null);
                            } else if (i == ss.length - 2 && i > 0) {
                                bitmapDescriptor = BitmapDescriptor_baidu_start;
                            }

                            // The Baidu marker title carries the display text.
                            // MyOnMarkerClickListener shows that title in the info window.
                            String info = mainView.getString(R.string.Lng) + ":" + lng + "\n" + mainView.getString(R.string.Lat) + ":" + lat + "\n" + mainView.getString(R.string.Time) + ":" + time;
                            MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(info).rotate(0).icon(bitmapDescriptor).zIndex(zIndex_Track);
                            Marker_baidu_points.add((Marker) baiduMap.addOverlay(markerOptions));
                        }
                    }
                    // A line needs at least two points. Otherwise no line is drawn and the point
                    // list is emptied, which also hides the clear button.
                    if (latLngList.size() >= 2) {
                        PolylineOptions polylineOptions = new PolylineOptions().width(polylineWidth).color(mainView.getResources().getColor(R.color.primary)).points(latLngList).zIndex(zIndex_Track);
                        Track_baidu = baiduMap.addOverlay(polylineOptions);
                    } else {
                        Marker_baidu_points.clear();
                    }
                    updateClearMarkerVisibility();
                } else {
                    AndroidUtil.showToast(mainView, mainView.getString(R.string.noTrack));
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                AndroidUtil.showToast(mainView, errorMessage);
            }
        });
    }

    /**
     * Google version of the track fetch. The time zone shift is applied for every country here,
     * and coordinates are drawn as received, with no conversion.
     */
    public void getTrack_google(final long userId) {
        if (googleMap == null) return;
        final int timezone = AndroidUtil.loadSharedPreferences(mainView, Constant.ServerTimeZoneEn, Constant.getDefaultServerTimeZoneEn());
        Calendar startCalendar = CommonUtil.transTimeInMillis(timezone, Track_startTime, -1);
        String beginTimeStr = trackDateFormat.format(startCalendar.getTime());
        Calendar endCalendar = CommonUtil.transTimeInMillis(timezone, Track_endTime, -1);
        String endTimeStr = trackDateFormat.format(endCalendar.getTime());

        AppAction.getInstance(mainView).GetTrack(userId, beginTimeStr, endTimeStr, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String response) {
                clearTrack();
                Log.i("getTrack_google", response);
                if (response.contains(";")) {
                    List<com.google.android.gms.maps.model.LatLng> latLngList = new ArrayList<com.google.android.gms.maps.model.LatLng>();
                    String[] ss = response.split(";");
                    for (int i = 0; i < ss.length; i++) {
                        if (ss[i].length() > 10) {
                            String[] sss = ss[i].split(",");
                            double lat = Double.parseDouble(sss[0]);
                            double lng = Double.parseDouble(sss[1]);
                            String time = sss[2];
                            Calendar calendar = CommonUtil.transTime(timezone, time, 1);
                            time = dateFormat.format(calendar.getTime());
                            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lat, lng);
                            latLngList.add(latLng);
                            com.google.android.gms.maps.model.BitmapDescriptor bitmapDescriptor = BitmapDescriptor_google_point;
                            if (i == 0) {
                                bitmapDescriptor = BitmapDescriptor_google_end;
                                setCenter_google(latLng, null);
                            } else if (i == ss.length - 2 && i > 0) {
                                bitmapDescriptor = BitmapDescriptor_google_start;
                            }
                            String info = mainView.getString(R.string.Lng) + ":" + lng + "\n" + mainView.getString(R.string.Lat) + ":" + lat + "\n" + mainView.getString(R.string.Time) + ":" + time;
                            // The title holds this client's id; the display text goes in the
                            // snippet, which MyGoogleInfoWindowAdapter shows.
                            com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions().position(latLng).title(mainView.getService().GetId() + "").snippet(info).icon(bitmapDescriptor);
                            Marker_google_points.add(googleMap.addMarker(markerOptions));
                        }
                    }

                    if (latLngList.size() >= 2) {
                        // Only the Google line gets zIndex_Track; its point markers keep the
                        // default stacking.
                        com.google.android.gms.maps.model.PolylineOptions polylineOptions = new com.google.android.gms.maps.model.PolylineOptions().width(polylineWidth).zIndex(zIndex_Track).color(mainView.getResources().getColor(R.color.primary)).addAll(latLngList);
                        Track_google = googleMap.addPolyline(polylineOptions);
                    } else {
                        Marker_google_points.clear();
                    }
                    updateClearMarkerVisibility();
                } else {
                    AndroidUtil.showToast(mainView, mainView.getString(R.string.noTrack));
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                AndroidUtil.showToast(mainView, errorMessage);
            }
        });
    }

    /**
     * Removes the drawn track of all three engines, then updates the clear button. The Google list
     * is null-checked because it exists only with Play services.
     */
    public void clearTrack() {
        for (Marker marker : Marker_baidu_points) {
            marker.remove();
        }
        Marker_baidu_points.clear();

        if (Track_baidu != null) {
            Track_baidu.remove();
        }

        if (Marker_google_points != null) {
            for (com.google.android.gms.maps.model.Marker marker : Marker_google_points) {
                marker.remove();
            }
            Marker_google_points.clear();
        }

        if (Track_google != null) {
            Track_google.remove();
        }

        // Each Mapbox point has its info window closed and its icon dropped before removal.
        for (com.mapbox.mapboxsdk.annotations.Marker marker : Marker_mapbox_points) {
            marker.hideInfoWindow();
            marker.setIcon(null);
            marker.remove();
        }
        Marker_mapbox_points.clear();
        if (Track_mapbox != null) {
            Track_mapbox.remove();
        }

        updateClearMarkerVisibility();
    }

    /**
     * Builds the Baidu map once, guarded by hasInitBaiduMap. Icons are prepared first so that
     * markers added right after have them. Marker clicks open the info window through
     * MyOnMarkerClickListener.
     */
    public void initBaiduMap() {
        if (!hasInitBaiduMap) {
            initBitmapDescriptor_baidu();
            View_BaiduMap = mainView.getLayoutInflater().inflate(R.layout.baidumap, null);
            MapView_baidu = (MapView) View_BaiduMap.findViewById(R.id.bmapView);
            baiduMap = MapView_baidu.getMap();
            MapView_baidu.showZoomControls(false);
            baiduMap.setMyLocationEnabled(true);
            baiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());
            baiduMap.setOnPolylineClickListener(new BaiduPolylineClickListener());
            hasInitBaiduMap = true;
        }
    }

    /**
     * Builds the Google view once. The map object arrives later through MyGoogleMapReadyCallback,
     * so googleMap stays null until then and every Google method checks it.
     */
    public void initGoogleMap() throws Exception {
        if (!hasInitGoogleMap) {
            initBitmapDescriptor_google();
            try {
                // An inflation failure is rethrown, so hasInitGoogleMap stays false and setMap
                // logs the error. A later setMap call then tries again.
                View_GoogleMap = (RelativeLayout) mainView.getLayoutInflater().inflate(R.layout.googlemap, null);
            } catch (Exception e) {
                throw e;
            }

            // The fragment is looked up by id through the activity's fragment manager after the
            // layout has been inflated.
            MapFragment_google = ((MapFragment) mainView.getFragmentManager().findFragmentById(R.id.gmapView));
            MapFragment_google.getMapAsync(new MyGoogleMapReadyCallback());

            hasInitGoogleMap = true;
        }
    }

    /**
     * Rebuilds the user list from the service's display names and re-selects the entry whose name
     * matches the last focused user. If no entry matches, the adapter's default applies.
     */
    public void updateSpinnerUser() {
        // The listener is detached so that resetting the adapter and restoring the selection do
        // not refocus the map or change selectedUserId.
        Spinner_user.setOnItemSelectedListener(null);

        String[] showUserNames = mainView.getService().getShowUserNames();
        ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(mainView, R.layout.simple_spinner_item_custom, showUserNames);
        arr_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        Spinner_user.setAdapter(arr_adapter);
        AndroidUtil.setDropDownWidth(mainView, Spinner_user, showUserNames);
        if (lastUserSpinnerSelectedUserName != null) {
            for (int i = 0; i < showUserNames.length; i++) {
                if (lastUserSpinnerSelectedUserName.equals(showUserNames[i])) {
                    Log.i("updateSpinnerUser", "setSelection:" + lastUserSpinnerSelectedUserName);
                    Spinner_user.setSelection(i, true);
                    break;
                }
            }
        }

        // The listener is reattached through a posted runnable, so it is back only after the work
        // already queued on the handler has run.
        mainView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Spinner_user.setOnItemSelectedListener(myAdapterViewSelectedListener);
            }
        });
    }

    /**
     * Creates the own-position marker on the first call and afterwards only moves it and updates
     * its title text. It does nothing until both a Baidu coordinate and the Baidu map exist.
     */
    public void setMyLocationData_baidu() {
        if (LatLng_baidu != null && baiduMap != null) {
            String info = mainView.getString(R.string.name) + ":" + mainView.getService().GetSelfName() + "\n" + mainView.getString(R.string.Lng) + ":" + LatLng_baidu.longitude + "\n" + mainView.getString(R.string.Lat) + ":" + LatLng_baidu.latitude + "\n" + mainView.getString(R.string.Time) + ":" + locationTime;
            if (Marker_baidu_myPosition == null) {
                MarkerOptions markerOptions = new MarkerOptions().position(LatLng_baidu).title(info).zIndex(zIndex_MyPosition).icon(BitmapDescriptor_baidu_myPosition);
                Marker_baidu_myPosition = (Marker) baiduMap.addOverlay(markerOptions);
            } else {
                Marker_baidu_myPosition.setPosition(LatLng_baidu);
                Marker_baidu_myPosition.setTitle(info);
            }
            Log.i(TAG, "setMyLocationData_baidu");
        }
    }

    /**
     * Google version. It also requires the service, because the marker title is this client's id.
     * The display text goes in the snippet.
     */
    public void setMyLocationData_google() {
        if (LatLng_google != null && googleMap != null && mainView.getService() != null) {
            String info = mainView.getString(R.string.name) + ":" + mainView.getService().GetSelfName() + "\n" + mainView.getString(R.string.Lng) + ":" + LatLng_google.longitude + "\n" + mainView.getString(R.string.Lat) + ":" + LatLng_google.latitude + "\n" + mainView.getString(R.string.Time) + ":" + locationTime;
            if (Marker_google_myPosition == null) {
                com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions().position(LatLng_google).title(mainView.getService().GetId() + "").snippet(info).icon(BitmapDescriptor_google_myPosition);
                Marker_google_myPosition = googleMap.addMarker(markerOptions);
            } else {
                Marker_google_myPosition.setPosition(LatLng_google);
                Marker_google_myPosition.setSnippet(info);
            }
        }
    }

    /**
     * Entry point of the periodic user-position refresh. It does nothing unless getCurrentStatus()
     * is 2 and the service has privilege 4096. The request time is recorded before the active
     * engine is asked.
     */
    public void showUsersPosition() {
        if (mainView.getCurrentStatus() != 2) {
            return;
        }

        if (mainView.getService().hasPrivilege(4096) == false) {
            return;
        }
        mainView.getService().setLastGetUserLocationTime();
        if (currentUseBaiduMap()) {
            showUsersPosition_baidu();
        } else {
            if (currentMap == Map_Google) {
                if (AndroidUtil.GooglePlayServicesAvailable(mainView, false)) {
                    showUsersPosition_google();
                }
            } else if (currentMap == Map_Mapbox) {
                showUsersPosition_mapbox();
            }
        }
    }

    /**
     * Polls all user positions and syncs Google markers with them. Users shown this time are
     * created or updated; markers of users missing from the reply, filtered out, or no longer in
     * the active group are hidden rather than removed, so a later poll can reuse them.
     */
    public void showUsersPosition_google() {
        if (googleMap == null) return;
        final int timezone = AndroidUtil.loadSharedPreferences(mainView, Constant.ServerTimeZoneEn, Constant.getDefaultServerTimeZoneEn());
        AppAction.getInstance(mainView).getUsersPosition(mainView.getService().GetId(), "0", new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i("showUsersPosition_google", response);
                // An empty reply leaves every marker as it is.
                if (response.length() == 0) {
                    return;
                }
                try {
                    String[] users = response.split("\n");
                    // Starts as a copy of every known marker. Each user shown this round is
                    // removed from it, and whatever remains is hidden at the end.
                    Map<Long, com.google.android.gms.maps.model.Marker> hideMarkers = new HashMap<Long, com.google.android.gms.maps.model.Marker>();
                    hideMarkers.putAll(Marker_google_users);
                    for (int i = 0; i < users.length; i++) {
                        // Each line is "userId:lat,lng,time". The split is limited to 2, so a time
                        // that contains ":" stays whole. For example, "7:30.5,120.25,T" gives id
                        // "7" and the fields "30.5", "120.25" and "T".
                        String[] ss = users[i].split(":", 2);
                        // A malformed line ends the whole callback, so later lines are skipped and
                        // the hide step below does not run for this poll.
                        if (ss.length < 2) {
                            return;
                        }
                        String userId = ss[0];
                        String info = ss[1];
                        String[] infoStr = info.split(",");
                        if (infoStr.length < 3) {
                            return;
                        }
                        String lat = infoStr[0];
                        String lng = infoStr[1];
                        String time = infoStr[2];
                        // Shifts the reported time from the server zone into local display time
                        // before showing and filtering it.
                        Calendar calendar = CommonUtil.transTime(timezone, time, 1);
                        time = dateFormat.format(calendar.getTime());
                        User user = mainView.getService().getActiveGroupUser(Long.valueOf(userId.trim()));
                        if (user != null) {
                            Calendar tmpCal = new GregorianCalendar();
                            // If parsing fails, tmpCal keeps the current time from its
                            // constructor, so such a user passes the 15-minute filter.
                            try {
                                tmpCal.setTime(dateFormat.parse(time));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            boolean needShow = true;
                            // Reads the show-type preference on every user. Type 3 hides fixes
                            // older than 900,000 ms (15 minutes). Type 2 hides status 1, and type
                            // 1 hides every status except 1. Because && binds tighter than ||, the
                            // condition reads as two separate pairs.
                            int showType = AndroidUtil.loadSharedPreferences(mainView, "ShowType", 0);
                            if (showType == 3) {
                                // 15min
                                boolean outOfTime = System.currentTimeMillis() - tmpCal.getTimeInMillis() > 1000 * 60 * 15;
                                Log.i(TAG, "showUsersPosition_google:outOfTime:" + time + ":" + outOfTime);
                                if (outOfTime == true) {
                                    needShow = false;
                                }
                            } else if (showType == 2 && user.getStatus() == 1 || showType == 1 && user.getStatus() != 1) {
                                needShow = false;
                            }
                            Log.i(TAG, "showUsersPosition_google:needShow:" + needShow);
                            if (needShow) {
                                com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(Double.valueOf(lat), Double.valueOf(lng));
                                com.google.android.gms.maps.model.BitmapDescriptor bitmapDescriptor = getBitmapDescriptor_google(user);
                                String info2 = mainView.getString(R.string.name) + ":" + user.getName() + "\n" + mainView.getString(R.string.Lng) + ":" + lng + "\n" + mainView.getString(R.string.Lat) + ":" + lat + "\n" + mainView.getString(R.string.Status) + ":" + user.getStatusName(mainView) + "\n" + mainView.getString(R.string.Time) + ":" + time;
                                // An existing marker is updated, made visible again and dropped
                                // from hideMarkers. A new marker is added and stored, and it was
                                // never in hideMarkers.
                                com.google.android.gms.maps.model.Marker marker = Marker_google_users.get(user.getId());
                                if (marker != null) {
                                    marker.setIcon(bitmapDescriptor);
                                    marker.setPosition(latLng);
                                    marker.setTitle(user.getId() + "");
                                    marker.setSnippet(info2);
                                    marker.setVisible(true);
                                    Log.i("showUsersPosition_google", "setVisible:" + user.getId());
                                    hideMarkers.remove(user.getId());
                                } else {
                                    com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions().position(latLng).title(user.getId() + "").snippet(info2).icon(bitmapDescriptor);
                                    Marker_google_users.put(user.getId(), googleMap.addMarker(markerOptions));
                                    Log.i("showUsersPosition_google", "addMarker:" + user.getId());
                                }
                            }
                        }
                    }
                    Log.i("showUsersPosition_google", "hideMarkers:" + hideMarkers.size());
                    // The leftovers are hidden rather than removed, so a user who reappears reuses
                    // the same marker.
                    for (com.google.android.gms.maps.model.Marker marker : hideMarkers.values()) {
                        marker.setVisible(false);
                    }
                    Log.i("showUsersPosition_google", "" + Marker_google_users.size());
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    /**
     * Chooses the icon by priority: speaker (when the speaker id is above 0), then SOS, then
     * selected, then status 3, then status 2, then the rest. Speaker and SOS always use a named,
     * cached rendering. The other states use the plain shared icon unless names are shown, in
     * which case they also use the cached rendering for that state.
     */
    public com.google.android.gms.maps.model.BitmapDescriptor getBitmapDescriptor_google(User user) {
        View v;
        com.google.android.gms.maps.model.BitmapDescriptor bd;
        String saveName = user.getName();
        if (mainView.getService().getSpeakerId() > 0 && user.getId() == mainView.getService().getSpeakerId()) {
            saveName = user.getName() + "_speaking";
            v = View_speaking;
            bd = HashMap_google_bitmapDescriptor.get(saveName);
        } else if (mainView.getService().getSOSUserIds().contains(user.getId())) {
            saveName = user.getName() + "_sos";
            v = View_sos;
            bd = HashMap_google_bitmapDescriptor.get(saveName);
        } else if (user.getId() == selectedUserId) {
            v = View_selected;
            saveName = user.getName() + "_selected";
            bd = BitmapDescriptor_google_selected;
        } else if (user.getStatus() == 3) {
            v = View_thisGroup;
            saveName = user.getName() + "_thisGroup";
            bd = BitmapDescriptor_google_thisGroup;
        } else if (user.getStatus() == 2) {
            v = View_otherGroup;
            saveName = user.getName() + "_otherGroup";
            bd = BitmapDescriptor_google_otherGroup;
        } else {
            v = View_offLine;
            saveName = user.getName() + "_offLine";
            bd = BitmapDescriptor_google_offLine;
        }

        // For example, user "A" with status 2: with names off it gets
        // BitmapDescriptor_google_otherGroup; with names on it gets the cache entry
        // "A_otherGroup", rendered from View_otherGroup on first use.
        boolean showName = AndroidUtil.loadSharedPreferences(mainView, "ShowNameOnMap", Constant.getDefaultShowNameOnMap());
        if (showName) {
            bd = HashMap_google_bitmapDescriptor.get(saveName);
        }
        // On a cache miss the shared template gets the user's name and is snapshotted to a bitmap.
        // The result is cached under saveName, so a later name or state change creates a new key
        // rather than overwriting this one.
        if (bd == null) {
            TextView nameTextView = (TextView) v.findViewById(R.id.TextView_name);
            nameTextView.setText(user.getName());
            bd = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(AndroidUtil.convertViewToBitmap(v));
            HashMap_google_bitmapDescriptor.put(saveName, bd);
        }
        return bd;
    }

    /**
     * Baidu version of the position poll. It differs in four ways: it closes a stale info window,
     * converts time zone and coordinates only outside the configured China country, attaches the
     * user id as a Bundle extra for updateBaiDuMarker, and sets a stacking rank per user.
     */
    public void showUsersPosition_baidu() {
        if (baiduMap == null) return;
        AppAction.getInstance(mainView).getUsersPosition(mainView.getService().GetId(), "0", new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "showUsersPosition_baidu:" + response);
                if (response.length() == 0) {
                    return;
                }
                try {
                    // The open info window survives a poll only if it was opened within the last
                    // 10,000 ms; otherwise it is closed before markers move.
                    if (System.currentTimeMillis() - lastBaiduMapShowInfoWindowTime > 1000 * 10) {
                        hideBaiduInfoWindow();
                    }
                    String[] users = response.split("\n");
                    Log.i(TAG, "showUsersPosition_baidu:size:" + users.length);
                    Map<Long, Marker> hideMarkers = new HashMap<Long, Marker>();
                    hideMarkers.putAll(Marker_baidu_users);
                    for (int i = 0; i < users.length; i++) {
                        String[] ss = users[i].split(":", 2);
                        if (ss.length < 2) {
                            return;
                        }
                        String userId = ss[0];
                        String info = ss[1];
                        String[] infoStr = info.split(",");
                        if (infoStr.length < 3) {
                            return;
                        }
                        String lat = infoStr[0];
                        String lng = infoStr[1];
                        String time = infoStr[2];
                        // Outside China, times are shifted from the server zone and coordinates
                        // are converted with wgs2bd. Inside China, both are used as received.
                        if (!CountryMap.getCountry().isChina(PocService.getCountryIndex(mainView))) {
                            int timezone = AndroidUtil.loadSharedPreferences(mainView, Constant.ServerTimeZoneEn, Constant.getDefaultServerTimeZoneEn());
                            Calendar calendar = CommonUtil.transTime(timezone, time, 1);
                            time = dateFormat.format(calendar.getTime());
                            double[] doubles = CoordinateUtil.wgs2bd(Double.valueOf(lat), Double.valueOf(lng));
                            lat = "" + doubles[0];
                            lng = "" + doubles[1];
                        }
                        User user = mainView.getService().getActiveGroupUser(Long.valueOf(userId.trim()));
                        if (user != null) {
                            Calendar tmpCal = new GregorianCalendar();
                            try {
                                tmpCal.setTime(dateFormat.parse(time));
                            } catch (ParseException e) {
                                // If parsing fails, tmpCal stays at the current time, so the
                                // 15-minute filter keeps the user.
                                Log.i(TAG, "showUsersPosition_baidu:ParseException:" + e.getMessage());
                            }

                            boolean needShow = true;
                            int showType = AndroidUtil.loadSharedPreferences(mainView, "ShowType", 0);
                            if (showType == 3) {
                                // 15min
                                boolean outOfTime = System.currentTimeMillis() - tmpCal.getTimeInMillis() > 1000 * 60 * 15;
                                Log.i(TAG, "showUsersPosition_baidu:outOfTime:" + time + ":" + outOfTime);
                                if (outOfTime == true) {
                                    needShow = false;
                                }
                            } else if (showType == 2 && user.getStatus() == 1 || showType == 1 && user.getStatus() != 1) {
                                needShow = false;
                            }
                            Log.i(TAG, "showUsersPosition_baidu:needShow:" + needShow);
                            if (needShow) {
                                LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
                                BitmapDescriptor bitmapDescriptor = getBitmapDescriptor_baidu(user);
                                int zIndex = getZIndex_baidu(user);
                                // The extra carries the user id that updateBaiDuMarker reads back
                                // to recompute the icon and rank.
                                Bundle bundle = new Bundle();
                                bundle.putLong("userId", user.getId());
                                String info2 = mainView.getString(R.string.name) + ":" + user.getName() + "\n" + mainView.getString(R.string.Lng) + ":" + lng + "\n" + mainView.getString(R.string.Lat) + ":" + lat + "\n" + mainView.getString(R.string.Status) + ":" + user.getStatusName(mainView) + "\n" + mainView.getString(R.string.Time) + ":" + time;
                                Marker marker = Marker_baidu_users.get(user.getId());
                                if (marker != null) {
                                    marker.setIcon(bitmapDescriptor);
                                    marker.setPosition(latLng);
                                    // The Baidu title holds the full display text shown by
                                    // MyOnMarkerClickListener, unlike Google and Mapbox, which
                                    // keep the id in the title.
                                    marker.setTitle(info2);
                                    marker.setExtraInfo(bundle);
                                    marker.setZIndex(zIndex);
                                    marker.setVisible(true);
                                    hideMarkers.remove(user.getId());
                                } else {
                                    MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(info2).extraInfo(bundle).icon(bitmapDescriptor).zIndex(zIndex);
                                    Marker_baidu_users.put(user.getId(), (Marker) baiduMap.addOverlay(markerOptions));
                                    Log.i(TAG, "showUsersPosition_baidu:addOverlay:" + user.getName());
                                }
                            }
                        }
                    }
                    Log.i("showUsersPosition", "hideMarkers:" + hideMarkers.size());
                    // Leftover markers are hidden. If one of them has the open info window, the
                    // window is closed too, so it does not float over an invisible marker.
                    for (Marker marker : hideMarkers.values()) {
                        marker.setVisible(false);
                        if (marker == showInfoWindowMarker_baidu) {
                            hideBaiduInfoWindow();
                        }
                    }
                    Log.i(TAG, "showUsersPosition_baidu:Marker_baidu_users:" + Marker_baidu_users.size());
                } catch (Exception e) {
                    Log.i(TAG, "showUsersPosition_baidu:Exception:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    /**
     * Same state priority and caching as getBitmapDescriptor_google, using the Baidu descriptors
     * and cache.
     */
    public BitmapDescriptor getBitmapDescriptor_baidu(User user) {
        View v;
        BitmapDescriptor bd;
        String saveName = user.getName();
        if (mainView.getService().getSpeakerId() > 0 && user.getId() == mainView.getService().getSpeakerId()) {
            saveName = user.getName() + "_speaking";
            v = View_speaking;
            bd = HashMap_bitmapDescriptor_baidu.get(saveName);
        } else if (mainView.getService().getSOSUserIds().contains(user.getId())) {
            saveName = user.getName() + "_sos";
            v = View_sos;
            bd = HashMap_bitmapDescriptor_baidu.get(saveName);
        } else if (user.getId() == selectedUserId) {
            v = View_selected;
            saveName = user.getName() + "_selected";
            bd = BitmapDescriptor_baidu_selected;
        } else if (user.getStatus() == 3) {
            v = View_thisGroup;
            saveName = user.getName() + "_thisGroup";
            bd = BitmapDescriptor_baidu_thisGroup;
        } else if (user.getStatus() == 2) {
            v = View_otherGroup;
            saveName = user.getName() + "_otherGroup";
            bd = BitmapDescriptor_baidu_otherGroup;
        } else {
            v = View_offLine;
            saveName = user.getName() + "_offLine";
            bd = BitmapDescriptor_baidu_offLine;
        }
        Log.i(TAG, "saveName:" + saveName);

        boolean showName = AndroidUtil.loadSharedPreferences(mainView, "ShowNameOnMap", Constant.getDefaultShowNameOnMap());
        if (showName) {
            bd = HashMap_bitmapDescriptor_baidu.get(saveName);
        }
        if (bd == null) {
            TextView nameTextView = (TextView) v.findViewById(R.id.TextView_name);
            nameTextView.setText(user.getName());
            bd = BitmapDescriptorFactory.fromBitmap(AndroidUtil.convertViewToBitmap(v));
            HashMap_bitmapDescriptor_baidu.put(saveName, bd);
        }
        return bd;
    }

    /**
     * Maps the same state priority as the icon getters to a stacking rank. Speaker 7, SOS 6 and
     * selected 5 sit above track overlays (4); status 3 gets 3, status 2 gets 2, and everything
     * else gets 1.
     */
    public int getZIndex_baidu(User user) {
        int zIndex = zIndex_Offline;
        if (mainView.getService().getSpeakerId() > 0 && user.getId() == mainView.getService().getSpeakerId()) {
            zIndex = zIndex_Speaker;
        } else if (mainView.getService().getSOSUserIds().contains(user.getId())) {
            zIndex = zIndex_SOS;
        } else if (user.getId() == selectedUserId) {
            zIndex = zIndex_Selected;
        } else if (user.getStatus() == 3) {
            zIndex = zIndex_Online;
        } else if (user.getStatus() == 2) {
            zIndex = zIndex_OtherGroup;
        }
        return zIndex;
    }

    public void selectBegin() {
        showPickTimeDialog(Type_Track_StartTime);
    }

    public void selectEnd() {
        showPickTimeDialog(Type_Track_EndTime);
    }

    /**
     * Shows date and time pickers seeded with the current start or end time. Confirming passes the
     * picked values to setTime, which also moves the other end of the range; cancelling changes
     * nothing.
     */
    public void showPickTimeDialog(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
        Calendar c = new GregorianCalendar();
        if (type == Type_Track_StartTime) {
            c.setTimeInMillis(Track_startTime);
            builder.setTitle(mainView.getString(R.string.pickStartTime));
        } else {
            c.setTimeInMillis(Track_endTime);
            builder.setTitle(mainView.getString(R.string.pickEndTime));
        }
        builder.setIcon(R.drawable.time);

        View view = mainView.getLayoutInflater().inflate(R.layout.dialog_picktime, null);
        final DatePicker DatePicker_selecttime = (DatePicker) view.findViewById(R.id.DatePicker_selecttime);
        final TimePicker TimePicker_selecttime = (TimePicker) view.findViewById(R.id.TimePicker_selecttime);
        TimePicker_selecttime.setIs24HourView(true);

        // Ctyon devices and these two builds lay the two pickers side by side and shrink them,
        // using a parameter of 0 or 5.
        if (Config.isCtyonDevice()) {
            LinearLayout linearLayout = (LinearLayout) view;
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            AndroidUtil.resizePikcer(mainView, DatePicker_selecttime, 0);
            AndroidUtil.resizePikcer(mainView, TimePicker_selecttime, 0);
        }
        if (Config.VersionType == Config.VERSION_anxun_home || Config.VersionType == Config.VERSION_anxun) {
            LinearLayout linearLayout = (LinearLayout) view;
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            AndroidUtil.resizePikcer(mainView, DatePicker_selecttime, 5);
            AndroidUtil.resizePikcer(mainView, TimePicker_selecttime, 5);
        }


        AndroidUtil.setPikcerMargin(DatePicker_selecttime, 0, 0, 0, 0);
        AndroidUtil.setPikcerMargin(TimePicker_selecttime, 0, 0, 0, 0);


        // Calendar.MONTH is zero-based like DatePicker's month, so it is passed through unchanged.
        DatePicker_selecttime.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker_selecttime.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        TimePicker_selecttime.setCurrentMinute(c.get(Calendar.MINUTE));

        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setTime(type, DatePicker_selecttime.getYear(), DatePicker_selecttime.getMonth(), DatePicker_selecttime.getDayOfMonth(), TimePicker_selecttime.getCurrentHour(), TimePicker_selecttime.getCurrentMinute());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        AndroidUtil.setAlertDialogWindow(alertDialog);
        alertDialog.show();
        AndroidUtil.setAlertDialogButton(alertDialog, false);

        // Collects the pickers' number fields plus both buttons, chains their left and right focus
        // ids in that order, and gives each a border selector so the focused one stands out.
        ArrayList<View> arrayList = AndroidUtil.findNumberPicker((ViewGroup) view);
        arrayList.add(alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        arrayList.add(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AndroidUtil.refreshNextFocusLeftRightId(arrayList);
        for (View v : arrayList) {
            v.setBackgroundResource(R.drawable.selector_border);
        }
    }

    /**
     * Sets one end of the track range to the picked minute (seconds 0) and moves the other end to
     * keep a span between 1 second and 12 hours. When the new span falls outside that range, the
     * previous span stored in lastTrackTimeDiffer is reused. Both text fields show "MM/dd HH:mm".
     */
    public void setTime(int type, int year, int month, int day, int hourOfDay, int minute) {
        Calendar c = CommonUtil.getCalendar(year, month, day, hourOfDay, minute, 0);
        String beginTimeStr = CommonUtil.getTimeString("MM/dd HH:mm", c);
        if (type == Type_Track_StartTime) {
            TextView_begin.setText(beginTimeStr);
            Track_startTime = c.getTimeInMillis();
            try {
                // The span is computed in whole seconds. For example, with end 10:00, picking
                // start 09:30 gives 1800, which is kept, so the end is recomputed as 10:00.
                // Picking start 11:00 gives -3600, so the previous span (say 1800) is reused and
                // the end becomes 11:30.
                long differ = Track_endTime / 1000 - Track_startTime / 1000;
                boolean canFix = true;
                if (differ > 60 * 60 * 12) {
                    canFix = false;
                } else if (differ <= 0) {
                    canFix = false;
                }
                if (!canFix) {
                    differ = lastTrackTimeDiffer;
                }
                lastTrackTimeDiffer = differ;
                // The end is always rebuilt as start plus span, even when the span was valid, so
                // both fields stay consistent with lastTrackTimeDiffer.
                c.add(Calendar.SECOND, (int) differ);
                String endTimeStr = CommonUtil.getTimeString("MM/dd HH:mm", c);
                TextView_end.setText(endTimeStr);
                Track_endTime = c.getTimeInMillis();
            } catch (Exception e) {
            }
        } else {
            TextView_end.setText(beginTimeStr);
            Track_endTime = c.getTimeInMillis();
            try {
                // Mirror case: the end was picked, so the start becomes end minus span. For
                // example, with start 09:00, picking end 23:00 gives 50,400 seconds, which is over
                // 12 hours, so the stored span is subtracted from 23:00 instead.
                long differ = Track_endTime / 1000 - Track_startTime / 1000;
                boolean canFix = true;
                if (differ > 60 * 60 * 12) {
                    canFix = false;
                } else if (differ <= 0) {
                    canFix = false;
                }
                if (!canFix) {
                    differ = lastTrackTimeDiffer;
                }
                lastTrackTimeDiffer = differ;
                c.add(Calendar.SECOND, (int) -differ);
                String endTimeStr = CommonUtil.getTimeString("MM/dd HH:mm", c);
                TextView_begin.setText(endTimeStr);
                Track_startTime = c.getTimeInMillis();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Animates the Baidu camera to the point. A null level keeps the current zoom. A null point or
     * a missing map does nothing, and animation errors are logged.
     */
    public void setCenter_baidu(LatLng latLng, Float level) {
        if (latLng != null && baiduMap != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng);
            if (level != null) {
                builder.zoom(level);
            }
            try {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            } catch (Exception e) {
                Log.e("toPosition_baidu", e.getMessage());
            }
        }
    }

    /**
     * Google version: a null level uses newLatLng, which keeps the zoom, and a level uses
     * newLatLngZoom.
     */
    public void setCenter_google(com.google.android.gms.maps.model.LatLng latLng, Float level) {
        if (latLng != null && googleMap != null) {
            try {
                CameraUpdate update = null;
                if (level == null) {
                    update = CameraUpdateFactory.newLatLng(latLng);
                } else {
                    update = CameraUpdateFactory.newLatLngZoom(latLng, level);
                }
                googleMap.animateCamera(update);
            } catch (Exception e) {
                Log.e("toPosition_google", e.getMessage());
            }
        }
    }

    /**
     * Pans the active map by x and y pixels. Each engine's call is wrapped so that a failure is
     * only logged.
     */
    public void mapScrollBy(int x, int y) {
        if (currentUseBaiduMap()) {
            if (baiduMap != null) {
                try {
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.scrollBy(x, y));
                } catch (Exception e) {
                    Log.e("toPosition_baidu", e.getMessage());
                }
            }
        } else {
            if (currentMap == Map_Google) {
                if (googleMap != null) {
                    try {
                        CameraUpdate update = CameraUpdateFactory.scrollBy(x, y);
                        googleMap.animateCamera(update);
                    } catch (Exception e) {
                        Log.e("toPosition_google", e.getMessage());
                    }
                }
            }
            if (currentMap == Map_Mapbox) {
                if (mapboxMap != null) {
                    try {
                        mapboxMap.scrollBy(x, y);
                    } catch (Exception e) {
                        Log.e("toPosition_mapbox", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Zooms the active map in by one step. On the DJ016 board, Google and Mapbox zooms are limited
     * to one per 2 seconds, and a faster press only shows a toast.
     */
    public void mapZoomIn() {
        if (currentUseBaiduMap()) {
            if (baiduMap != null) {
                try {
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                } catch (Exception e) {
                    Log.e("toPosition_baidu", e.getMessage());
                }
            }
        } else {
            if (Build.BOARD.equals("DJ016")) {
                // iLastZoomTime is shared with mapZoomOut, so an in and an out within 2 seconds
                // also count as too frequent.
                if (System.currentTimeMillis() - iLastZoomTime > 1000 * 2) {
                    iLastZoomTime = System.currentTimeMillis();
                } else {
                    AndroidUtil.showToast(mainView, mainView.getString(R.string.tooFrequentOperation));
                    return;
                }
            }
            if (currentMap == Map_Google) {
                if (googleMap != null) {
                    try {
                        CameraUpdate update = CameraUpdateFactory.zoomIn();
                        googleMap.animateCamera(update);
                    } catch (Exception e) {
                        Log.e("toPosition_google", e.getMessage());
                    }
                }
            }
            if (currentMap == Map_Mapbox) {
                if (mapboxMap != null) {
                    try {
                        com.mapbox.mapboxsdk.camera.CameraUpdate update = com.mapbox.mapboxsdk.camera.CameraUpdateFactory.zoomIn();
                        mapboxMap.animateCamera(update);
                    } catch (Exception e) {
                        Log.e("toPosition_mapbox", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Zooms the active map out by one step, with the same DJ016 throttle as mapZoomIn.
     * baiduMapZoomToSpanPaddingBounds also calls it after fitting bounds.
     */
    public void mapZoomOut() {
        if (currentUseBaiduMap()) {
            if (baiduMap != null) {
                try {
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                } catch (Exception e) {
                    Log.e("toPosition_baidu", e.getMessage());
                }
            }
        } else {
            if (Build.BOARD.equals("DJ016")) {
                if (System.currentTimeMillis() - iLastZoomTime > 1000 * 2) {
                    iLastZoomTime = System.currentTimeMillis();
                } else {
                    AndroidUtil.showToast(mainView, mainView.getString(R.string.tooFrequentOperation));
                    return;
                }
            }
            if (currentMap == Map_Google) {
                if (googleMap != null) {
                    try {
                        CameraUpdate update = CameraUpdateFactory.zoomOut();
                        googleMap.animateCamera(update);
                    } catch (Exception e) {
                        Log.e("toPosition_google", e.getMessage());
                    }
                }
            }
            if (currentMap == Map_Mapbox) {
                if (mapboxMap != null) {
                    try {
                        com.mapbox.mapboxsdk.camera.CameraUpdate update = com.mapbox.mapboxsdk.camera.CameraUpdateFactory.zoomOut();
                        mapboxMap.animateCamera(update);
                    } catch (Exception e) {
                        Log.e("toPosition_mapbox", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Recentres on the last own location without changing zoom. Before the first fix the
     * coordinate is null, and setCenter_* ignores it.
     */
    public void toMyPosition() {
        if (currentUseBaiduMap()) {
            setCenter_baidu(LatLng_baidu, null);
        } else {
            if (currentMap == Map_Google) {
                setCenter_google(LatLng_google, null);
            } else if (currentMap == Map_Mapbox) {
                if (AndroidUtil.isPresentMapbox(mainView)) {
                    setCenter_mapbox(LatLng_mapbox, null);
                }
            }
        }
    }

    /**
     * Recentres on the user's marker if the active engine has one, and always records the user's
     * name so updateSpinnerUser can restore the selection later.
     */
    public void focusOnUser(User user) {
        if (currentUseBaiduMap()) {
            Marker marker = Marker_baidu_users.get(user.getId());
            if (marker != null) {
                setCenter_baidu(marker.getPosition(), null);
            }
        } else {
            if (currentMap == Map_Google) {
                com.google.android.gms.maps.model.Marker marker = Marker_google_users.get(user.getId());
                if (marker != null) {
                    setCenter_google(marker.getPosition(), null);
                }
            } else if (currentMap == Map_Mapbox) {
                if (AndroidUtil.isPresentMapbox(mainView)) {
                    com.mapbox.mapboxsdk.annotations.Marker marker = Marker_mapbox_users.get(user.getId());
                    if (marker != null) {
                        setCenter_mapbox(marker.getPosition(), null);
                    }
                }
            }
        }
        lastUserSpinnerSelectedUserName = user.getName();
    }

    /**
     * Closes the Baidu info window and forgets which marker it belonged to.
     */
    public void hideBaiduInfoWindow() {
        if (baiduMap != null) {
            Log.i(TAG, "hideBaiduInfoWindow");
            baiduMap.hideInfoWindow();
            showInfoWindowMarker_baidu = null;
        }
    }

    /**
     * Asks before clearing. Confirming empties the service's SOS id set in place, removes the
     * drawn track, and reruns updateSpeakerAndSOSMarker, which reverts every SOS marker because
     * the set is now empty.
     */
    public void showCancelSOSMarkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
        builder.setTitle(mainView.getString(R.string.prompt));
        builder.setMessage(mainView.getString(R.string.cancelSOSMark));
        builder.setIcon(R.drawable.question);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainView.getService().getSOSUserIds().clear();
                mainView.getMapManager().clearTrack();
                updateSpeakerAndSOSMarker();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        AndroidUtil.setAlertDialogWindow(alertDialog);
        alertDialog.show();
        AndroidUtil.setAlertDialogButton(alertDialog);
        AndroidUtil.setAlertDialogTextSize(alertDialog);
    }

    /**
     * Sets the range to the hour ending at the current minute. The end is set first: against the
     * old start the span is out of range, so the 3600-second fallback puts the start one hour
     * earlier. Setting the start then sees a span of exactly 3600 and keeps the end.
     */
    public void resetTrackTime() {
        lastTrackTimeDiffer = 1000L * 60 * 60 / 1000;

        Calendar c = new GregorianCalendar();
        setTime(Type_Track_EndTime, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        c.add(Calendar.HOUR_OF_DAY, -1);
        setTime(Type_Track_StartTime, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Mapbox counterparts of the Baidu icons, with the same images and the same sizes.
     */
    public void initBitmapDescriptor_mapbox() {
        IconFactory iconFactory = IconFactory.getInstance(mainView);
        Icon_mapbox_point = iconFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), R.drawable.startpoint), AndroidUtil.getDp(mainView, R.dimen.dp10), AndroidUtil.getDp(mainView, R.dimen.dp10)));
        Icon_mapbox_start = iconFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), R.drawable.start), AndroidUtil.getDp(mainView, R.dimen.dp25), AndroidUtil.getDp(mainView, R.dimen.dp35)));
        Icon_mapbox_end = iconFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), R.drawable.end), AndroidUtil.getDp(mainView, R.dimen.dp25), AndroidUtil.getDp(mainView, R.dimen.dp35)));
        Icon_mapbox_myPosition = iconFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), R.drawable.position), AndroidUtil.getDp(mainView, R.dimen.dp25), AndroidUtil.getDp(mainView, R.dimen.dp25)));

        Icon_mapbox_thisGroup = iconFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), drawable_id_online), mark_drawable_online_width, mark_drawable_online_height));
        Icon_mapbox_otherGroup = iconFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), drawable_id_othergroup), mark_drawable_width, mark_drawable_height));
        Icon_mapbox_offline = iconFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), drawable_id_offline), mark_drawable_width, mark_drawable_height));
        Icon_mapbox_selected = iconFactory.fromBitmap(AndroidUtil.zoomBitmap(BitmapFactory.decodeResource(mainView.getResources(), drawable_id_selected), mark_drawable_width, mark_drawable_height));

    }

    /**
     * Mapbox version of the track fetch. Times are shifted through the server zone for every
     * country, coordinates are used as received, and the line is half of polylineWidth.
     */
    public void getTrack_mapbox(final long userId) {
        if (mapboxMap == null) return;
        final int timezone = AndroidUtil.loadSharedPreferences(mainView, Constant.ServerTimeZoneEn, Constant.getDefaultServerTimeZoneEn());
        Calendar startCalendar = CommonUtil.transTimeInMillis(timezone, Track_startTime, -1);
        String beginTimeStr = trackDateFormat.format(startCalendar.getTime());
        Calendar endCalendar = CommonUtil.transTimeInMillis(timezone, Track_endTime, -1);
        String endTimeStr = trackDateFormat.format(endCalendar.getTime());
        AppAction.getInstance(mainView).GetTrack(userId, beginTimeStr, endTimeStr, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String response) {
                clearTrack();
                Log.i("getTrack_mapbox", response);
                if (response.contains(";")) {
                    List<com.mapbox.mapboxsdk.geometry.LatLng> latLngList = new ArrayList<com.mapbox.mapboxsdk.geometry.LatLng>();
                    String[] ss = response.split(";");
                    for (int i = 0; i < ss.length; i++) {
                        if (ss[i].length() > 10) {
                            String[] sss = ss[i].split(",");
                            double lat = Double.parseDouble(sss[0]);
                            double lng = Double.parseDouble(sss[1]);
                            String time = sss[2];
                            Calendar calendar = CommonUtil.transTime(timezone, time, 1);
                            time = dateFormat.format(calendar.getTime());

                            com.mapbox.mapboxsdk.geometry.LatLng latLng = new com.mapbox.mapboxsdk.geometry.LatLng(lat, lng);
                            latLngList.add(latLng);
                            Icon icon = Icon_mapbox_point;
                            // Same icon rule as the Baidu track: the first record gets the end
                            // flag and recentres, and the record at ss.length - 2 gets the start
                            // flag.
                            if (i == 0) {
                                icon = Icon_mapbox_end;
                                setCenter_mapbox(latLng, null);
                            } else if (i == ss.length - 2 && i > 0) {
                                icon = Icon_mapbox_start;
                            }
                            String info = mainView.getString(R.string.Lng) + ":" + lng + "\n" + mainView.getString(R.string.Lat) + ":" + lat + "\n" + mainView.getString(R.string.Time) + ":" + time;
                            com.mapbox.mapboxsdk.annotations.MarkerOptions markerOptions = new com.mapbox.mapboxsdk.annotations.MarkerOptions().position(latLng).title(mainView.getService().GetId() + "").snippet(info).icon(icon);
                            Marker_mapbox_points.add(mapboxMap.addMarker(markerOptions));
                        }
                    }

                    if (latLngList.size() >= 2) {
                        com.mapbox.mapboxsdk.annotations.PolylineOptions polylineOptions = new com.mapbox.mapboxsdk.annotations.PolylineOptions().width(polylineWidth / 2).color(mainView.getResources().getColor(R.color.primary)).addAll(latLngList);
                        Track_mapbox = mapboxMap.addPolyline(polylineOptions);
                    } else {
                        Marker_mapbox_points.clear();
                    }
                    updateClearMarkerVisibility();
                } else {
                    AndroidUtil.showToast(mainView, mainView.getString(R.string.noTrack));
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                AndroidUtil.showToast(mainView, errorMessage);
            }
        });
    }

    /**
     * Builds the Mapbox view once and receives the map object asynchronously. Until the callback
     * runs, mapboxMap is null and every Mapbox method returns early.
     */
    public void initMapboxMap() throws Exception {
        if (!hasInitMapboxMap) {
            initBitmapDescriptor_mapbox();
            View_Mapbox = mainView.getLayoutInflater().inflate(R.layout.mapbox, null);
            MapView_mapbox = (com.mapbox.mapboxsdk.maps.MapView) View_Mapbox.findViewById(R.id.mapboxView);
            MapView_mapbox.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap map) {
                    mapboxMap = map;
                    // Info windows show the marker's snippet in a single reused TextView, created
                    // on first use.
                    mapboxMap.setInfoWindowAdapter(new MapboxMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(com.mapbox.mapboxsdk.annotations.Marker marker) {
                            if (TextView_info_mapbox == null) {
                                TextView_info_mapbox = (TextView) mainView.getLayoutInflater().inflate(R.layout.position_user, null);
                            }
                            String info = marker.getSnippet();
                            TextView_info_mapbox.setText(info);
                            return TextView_info_mapbox;
                        }
                    });
                    mapboxMap.getUiSettings().setRotateGesturesEnabled(false);
                    // Centring happens here as well, so a location received before the map was
                    // ready still produces the first zoom-7 centring.
                    firstSetCenter_mapbox();

                    // After the streets style loads, map labels are matched to the device
                    // language. A failure there is only logged.
                    mapboxMap.setStyle(Style.MAPBOX_STREETS, new Style.OnStyleLoaded() {
                        @Override
                        public void onStyleLoaded(Style style) {
                            LocalizationPlugin localizationPlugin = new LocalizationPlugin(MapView_mapbox, mapboxMap, style);
                            try {
                                localizationPlugin.matchMapLanguageWithDeviceDefault();
                            } catch (RuntimeException exception) {
                                Log.d(TAG, exception.toString());
                            }
                        }
                    });
                }
            });
            hasInitMapboxMap = true;
        }
    }

    /**
     * Mapbox version of the own-position marker: created once, then moved, with the display text
     * in the snippet and this client's id in the title.
     */
    public void setMyLocationData_mapbox() {
        if (LatLng_mapbox != null && mapboxMap != null && mainView.getService() != null) {
            String info = mainView.getString(R.string.name) + ":" + mainView.getService().GetSelfName() + "\n" + mainView.getString(R.string.Lng) + ":" + LatLng_mapbox.getLongitude() + "\n" + mainView.getString(R.string.Lat) + ":" + LatLng_mapbox.getLatitude() + "\n" + mainView.getString(R.string.Time) + ":" + locationTime;
            if (Marker_mapbox_myPosition == null) {
                com.mapbox.mapboxsdk.annotations.MarkerOptions markerOptions = new com.mapbox.mapboxsdk.annotations.MarkerOptions().position(LatLng_mapbox).title(mainView.getService().GetId() + "").snippet(info).icon(Icon_mapbox_myPosition);
                Marker_mapbox_myPosition = mapboxMap.addMarker(markerOptions);
            } else {
                Marker_mapbox_myPosition.setPosition(LatLng_mapbox);
                Marker_mapbox_myPosition.setSnippet(info);
            }
        }
    }

    /**
     * Mapbox version of the position poll. Shown users are updated or added as on Google, but
     * users not shown this round have their markers removed from the map and from
     * Marker_mapbox_users, so they are rebuilt if they reappear.
     */
    public void showUsersPosition_mapbox() {
        if (mapboxMap == null) return;
        final int timezone = AndroidUtil.loadSharedPreferences(mainView, Constant.ServerTimeZoneEn, Constant.getDefaultServerTimeZoneEn());
        AppAction.getInstance(mainView).getUsersPosition(mainView.getService().GetId(), "0", new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i("showUsersPosition_mapbox", response);
                if (response.length() == 0) {
                    return;
                }
                try {
                    String[] users = response.split("\n");
                    Map<Long, com.mapbox.mapboxsdk.annotations.Marker> hideMarkers = new HashMap<Long, com.mapbox.mapboxsdk.annotations.Marker>();
                    hideMarkers.putAll(Marker_mapbox_users);
                    for (int i = 0; i < users.length; i++) {
                        String[] ss = users[i].split(":", 2);
                        if (ss.length < 2) {
                            return;
                        }
                        String userId = ss[0];
                        String info = ss[1];
                        String[] infoStr = info.split(",");
                        if (infoStr.length < 3) {
                            return;
                        }
                        String lat = infoStr[0];
                        String lng = infoStr[1];
                        String time = infoStr[2];
                        Calendar calendar = CommonUtil.transTime(timezone, time, 1);
                        time = dateFormat.format(calendar.getTime());
                        User user = mainView.getService().getActiveGroupUser(Long.valueOf(userId.trim()));
                        if (user != null) {
                            Calendar tmpCal = new GregorianCalendar();
                            try {
                                tmpCal.setTime(dateFormat.parse(time));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            boolean needShow = true;
                            int showType = AndroidUtil.loadSharedPreferences(mainView, "ShowType", 0);
                            if (showType == 3) {
                                // 15min
                                boolean outOfTime = System.currentTimeMillis() - tmpCal.getTimeInMillis() > 1000 * 60 * 15;
                                Log.i(TAG, "showUsersPosition_mapbox:outOfTime:" + time + ":" + outOfTime);
                                if (outOfTime == true) {
                                    needShow = false;
                                }
                            } else if (showType == 2 && user.getStatus() == 1 || showType == 1 && user.getStatus() != 1) {
                                needShow = false;
                            }
                            Log.i(TAG, "showUsersPosition_mapbox:needShow:" + needShow);
                            if (needShow) {
                                com.mapbox.mapboxsdk.geometry.LatLng latLng = new com.mapbox.mapboxsdk.geometry.LatLng(Double.valueOf(lat), Double.valueOf(lng));
                                Icon icon = getIcon_mapbox(user);
                                String info2 = mainView.getString(R.string.name) + ":" + user.getName() + "\n" + mainView.getString(R.string.Lng) + ":" + lng + "\n" + mainView.getString(R.string.Lat) + ":" + lat + "\n" + mainView.getString(R.string.Status) + ":" + user.getStatusName(mainView) + "\n" + mainView.getString(R.string.Time) + ":" + time;
                                com.mapbox.mapboxsdk.annotations.Marker marker = Marker_mapbox_users.get(user.getId());
                                if (marker != null) {
                                    marker.setPosition(latLng);
                                    marker.setTitle(user.getId() + "");
                                    marker.setSnippet(info2);
                                    marker.setIcon(icon);
                                    mapboxMap.updateMarker(marker);
                                    hideMarkers.remove(user.getId());
                                    Log.i("showUsersPosition_mapbox", "updateMarker:" + user.getId());
                                } else {
                                    com.mapbox.mapboxsdk.annotations.MarkerOptions markerOptions = new com.mapbox.mapboxsdk.annotations.MarkerOptions().position(latLng).title(user.getId() + "").snippet(info2).icon(icon);
                                    marker = mapboxMap.addMarker(markerOptions);
                                    Marker_mapbox_users.put(user.getId(), marker);
                                    Log.i("showUsersPosition_mapbox", "addMarker:" + user.getId());
                                }
                            }
                        }
                    }
                    Log.i("showUsersPosition_mapbox", "hideMarkers:" + hideMarkers.size());
                    // Iterating the entries lets each leftover be removed from the map and from
                    // both maps in one pass without a ConcurrentModificationException.
                    Iterator<Map.Entry<Long, com.mapbox.mapboxsdk.annotations.Marker>> iterator = hideMarkers.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Long, com.mapbox.mapboxsdk.annotations.Marker> entry = iterator.next();
                        Marker_mapbox_users.remove(entry.getKey());
                        mapboxMap.removeMarker(entry.getValue());
                        entry.getValue().hideInfoWindow();
                        entry.getValue().setIcon(null);
                        entry.getValue().remove();
                        iterator.remove();
                    }

                    Log.i("showUsersPosition_mapbox", "" + users.length);
                } catch (Exception e) {
                    Log.i("showUsersPosition_mapbox", "Exception:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    /**
     * Same state priority and caching rules as getBitmapDescriptor_google, producing Mapbox Icons
     * from the shared templates.
     */
    public Icon getIcon_mapbox(User user) {
        View v;
        Icon icon;
        String saveName = user.getName();
        if (mainView.getService().getSpeakerId() > 0 && user.getId() == mainView.getService().getSpeakerId()) {
            saveName = user.getName() + "_speaking";
            v = View_speaking;
            icon = HashMap_mapbox_icon.get(saveName);
        } else if (mainView.getService().getSOSUserIds().contains(user.getId())) {
            saveName = user.getName() + "_sos";
            v = View_sos;
            icon = HashMap_mapbox_icon.get(saveName);
        } else if (user.getId() == selectedUserId) {
            v = View_selected;
            saveName = user.getName() + "_selected";
            icon = Icon_mapbox_selected;
        } else if (user.getStatus() == 3) {
            v = View_thisGroup;
            saveName = user.getName() + "_thisGroup";
            icon = Icon_mapbox_thisGroup;
        } else if (user.getStatus() == 2) {
            v = View_otherGroup;
            saveName = user.getName() + "_otherGroup";
            icon = Icon_mapbox_otherGroup;
        } else {
            v = View_offLine;
            saveName = user.getName() + "_offLine";
            icon = Icon_mapbox_offline;
        }
        boolean showName = AndroidUtil.loadSharedPreferences(mainView, "ShowNameOnMap", Constant.getDefaultShowNameOnMap());
        if (showName) {
            icon = HashMap_mapbox_icon.get(saveName);
        }
        Log.i(TAG, "getIcon_mapbox:saveName:" + saveName);
        Log.i(TAG, "getIcon_mapbox:icon:" + icon);
        if (icon == null) {
            TextView nameTextView = (TextView) v.findViewById(R.id.TextView_name);
            nameTextView.setText(user.getName());
            Bitmap bitmap = AndroidUtil.convertViewToBitmap(v);
            icon = IconFactory.getInstance(mainView).fromBitmap(bitmap);
            HashMap_mapbox_icon.put(saveName, icon);
        }
        return icon;
    }

    /**
     * Mapbox version of setCenter: a null level keeps the zoom, and failures are logged.
     */
    public void setCenter_mapbox(com.mapbox.mapboxsdk.geometry.LatLng latLng, Float level) {
        if (latLng != null && mapboxMap != null) {
            try {
                com.mapbox.mapboxsdk.camera.CameraUpdate update = null;
                if (level == null) {
                    update = com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLng(latLng);
                } else {
                    update = com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(latLng, level);
                }
                mapboxMap.animateCamera(update);
            } catch (Exception e) {
                Log.e("toPosition_mapbox", e.getMessage());
            }
        }
    }

    /**
     * Forwards pause to every engine that has been built, each in its own try, so one failure does
     * not skip the others.
     */
    public void pauseMap() {
        Log.i(TAG, "pauseMap");
        try {
            if (MapView_baidu != null) {
                MapView_baidu.onPause();
            }
        } catch (Exception e) {
        }
        try {
            if (MapFragment_google != null) {
                MapFragment_google.onPause();
            }
        } catch (Exception e) {
        }
        try {
            if (MapView_mapbox != null) {
                MapView_mapbox.onPause();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Forwards destroy to every engine that has been built. Only the Google call is wrapped
     * against exceptions.
     */
    public void destroyMap() {
        Log.i(TAG, "destroyMap");
        if (MapView_baidu != null) {
            MapView_baidu.onDestroy();
        }
        if (MapFragment_google != null) {
            try {
                MapFragment_google.onDestroy();
            } catch (Exception ex) {
                Log.e("mapFragment_google.onDestroy", ex.getMessage());
            }
        }
        if (MapView_mapbox != null) {
            MapView_mapbox.onDestroy();
        }
    }

    /**
     * Resumes only the family in use: Baidu alone, or else both Google and Mapbox if built. An
     * engine that is not in use stays paused.
     */
    public void resumeMap() {
        Log.i(TAG, "resumeMap");
        if (currentUseBaiduMap()) {
            try {
                if (MapView_baidu != null) {
                    MapView_baidu.onResume();
                }
            } catch (Exception e) {
            }
        } else {
            try {
                if (MapFragment_google != null) {
                    MapFragment_google.onResume();
                }
            } catch (Exception e) {
            }
            try {
                if (MapView_mapbox != null) {
                    MapView_mapbox.onResume();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles a fix given as floats. It converts the fix for the active engine only (Baidu through
     * wgs2bdLatLng, Google through wgs2ggLatLng, Mapbox unchanged), places the own marker and
     * triggers the one-time first centring.
     */
    public void onReceiveLocation(float latitude, float longitude) {
        Log.i(TAG, "onReceiveLocation:" + latitude + ",lng:" + longitude);
        locationTime = dateFormat.format(System.currentTimeMillis());
        if (currentUseBaiduMap()) {
            LatLng_baidu = CoordinateUtil.wgs2bdLatLng(latitude, longitude);
            Log.i(TAG, "onReceiveLocation:Baidu:lat:" + LatLng_baidu.latitude + ",lng:" + LatLng_baidu.longitude);
            setMyLocationData_baidu();

            firstSetCenter_baidu();
        } else {
            if (currentMap == Map_Google) {
                LatLng_google = CoordinateUtil.wgs2ggLatLng(latitude, longitude);
                setMyLocationData_google();

                firstSetCenter_google();
            } else if (currentMap == Map_Mapbox) {
                if (AndroidUtil.isPresentMapbox(mainView)) {
                    LatLng_mapbox = new com.mapbox.mapboxsdk.geometry.LatLng(latitude, (double) longitude);
                    setMyLocationData_mapbox();

                    firstSetCenter_mapbox();
                }
            }
        }
    }

    /**
     * Handles a fix from the Baidu location SDK and computes the coordinate for all available
     * engines, so switching engines later still has a position. When getLocationWhere() is 0 the
     * fix goes through wgs2bd for Baidu and is used directly for the others; otherwise it is taken
     * as Baidu's own coordinate and converted back with bd2wgs for the others.
     */
    public void onReceiveBaiduLocation(BDLocation location) {
        if (location.getLocationWhere() == 0) {
            double[] ds = CoordinateUtil.wgs2bd(location.getLatitude(), location.getLongitude());
            LatLng_baidu = new LatLng(ds[0], ds[1]);

            if (DexUtil.isGooglePlayServiceDexExist()) {
                LatLng_google = CoordinateUtil.wgs2ggLatLng(location.getLatitude(), location.getLongitude());
            }

            if (AndroidUtil.isPresentMapbox(mainView)) {
                LatLng_mapbox = new com.mapbox.mapboxsdk.geometry.LatLng(location.getLatitude(), (double) location.getLongitude());
            }
        } else {
            LatLng_baidu = new LatLng(location.getLatitude(), location.getLongitude());
            double[] ds = CoordinateUtil.bd2wgs(location.getLatitude(), location.getLongitude());

            if (DexUtil.isGooglePlayServiceDexExist()) {
                LatLng_google = CoordinateUtil.wgs2ggLatLng(ds[0], ds[1]);
            }
            if (AndroidUtil.isPresentMapbox(mainView)) {
                LatLng_mapbox = new com.mapbox.mapboxsdk.geometry.LatLng(ds[0], (double) ds[1]);
            }
        }

        locationTime = dateFormat.format(System.currentTimeMillis());
        if (currentUseBaiduMap()) {
            setMyLocationData_baidu();
            firstSetCenter_baidu();
        } else {
            if (currentMap == Map_Google) {
                setMyLocationData_google();
                firstSetCenter_google();
            } else if (currentMap == Map_Mapbox) {
                setMyLocationData_mapbox();
                firstSetCenter_mapbox();
            }
        }

    }

    /**
     * Centres at zoom 7 once. If the map is not built yet the flag stays false, so a later call
     * retries.
     */
    public void firstSetCenter_baidu() {
        if (HasSetCenter_baidu == false) {
            if (baiduMap != null) {
                setCenter_baidu(LatLng_baidu, 7f);
                HasSetCenter_baidu = true;
            }
        }
    }

    public void firstSetCenter_google() {
        if (HasSetCenter_google == false) {
            if (googleMap != null) {
                setCenter_google(LatLng_google, 7f);
                HasSetCenter_google = true;
            }
        }
    }

    /**
     * Runs the one-time centring for whichever engine is active.
     */
    public void firstSetCenter() {
        if (currentUseBaiduMap()) {
            firstSetCenter_baidu();
        } else {
            if (currentMap == Map_Google) {
                firstSetCenter_google();
            } else if (currentMap == Map_Mapbox) {
                firstSetCenter_mapbox();
            }
        }
    }

    /**
     * Reads the preference on every call, so a changed setting takes effect at the next map
     * operation. The configured China country forces Baidu whatever is stored.
     */
    private boolean currentUseBaiduMap() {
        int defaultMap = AndroidUtil.loadSharedPreferences(mainView, "Map", Constant.getDefaultMap(mainView));
        return CountryMap.getCountry().isChina(PocService.getCountryIndex(mainView)) || defaultMap == Map_Baidu;
    }

    public void firstSetCenter_mapbox() {
        if (HasSetCenter_mapbox == false) {
            if (mapboxMap != null) {
                setCenter_mapbox(LatLng_mapbox, 7f);
                HasSetCenter_mapbox = true;
            }
        }
    }

    /**
     * Moves the user spinner to the user's entry when the service knows its index, then requests
     * the track. Because the drop-down is not shown, MySpinner's flag makes the selection listener
     * ignore this change.
     */
    public void getUserTrack(long userId) {
        int position = mainView.getService().getShowUserItemIdx(userId);
        if (position >= 0) {
            Spinner_user.setSelection(position, true);
        }
        ViewTrack(userId);
    }

    public boolean isNeedFocusOnSpeaker() {
        return needFocusOnSpeaker;
    }

    /**
     * Read by updateSpeakerAndSOSMarker, which clears it after the first recentre.
     */
    public void setNeedFocusOnSpeaker(boolean needFocusOnSpeaker) {
        this.needFocusOnSpeaker = needFocusOnSpeaker;
    }

    public boolean isNeedFocusOnSOS() {
        return needFocusOnSOS;
    }

    public void setNeedFocusOnSOS(boolean needFocusOnSOS) {
        this.needFocusOnSOS = needFocusOnSOS;
    }

    public void updateShowType(int showType) {
        Spinner_showType.setSelection(showType);
    }

    /**
     * Starts a driving route search from start to end with type 0. The result is handled by
     * BaiduOnGetRoutePlanResultListener, which draws it under the given user id.
     */
    public void drivingSearch(long userId, LatLng start, LatLng end) {
        try {
            Log.i(TAG, "routePlanSearch");
            // 创建路线规划索引
            RoutePlanSearch mRoutePlanSearch;
            mRoutePlanSearch = RoutePlanSearch.newInstance();
            // 设置路线规划结果监听
            mRoutePlanSearch.setOnGetRoutePlanResultListener(new BaiduOnGetRoutePlanResultListener(userId, 0));
            // 构造支持多种交通工具路线规划的参数
            PlanNode stNode = PlanNode.withLocation(start);
            PlanNode edNode = PlanNode.withLocation(end);
            // 设置路线规划的参数并发起路线规划的请求
            DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption().from(stNode).to(edNode);
            mRoutePlanSearch.drivingSearch(drivingRoutePlanOption);
            // 销毁路线规划
            mRoutePlanSearch.destroy();
        } catch (Exception e) {
            Log.i(TAG, "routePlanSearch:" + e.getMessage());
        }
    }

    /**
     * Starts a walking route search. The given type is stored in the listener. The walking result
     * is drawn but not recorded per user.
     */
    public void walkingSearch(long userId, int type, LatLng start, LatLng end) {
        try {
            Log.i(TAG, "routePlanSearch");
            // 创建路线规划索引
            RoutePlanSearch mRoutePlanSearch;
            mRoutePlanSearch = RoutePlanSearch.newInstance();
            // 设置路线规划结果监听
            mRoutePlanSearch.setOnGetRoutePlanResultListener(new BaiduOnGetRoutePlanResultListener(userId, type));
            // 构造支持多种交通工具路线规划的参数
            PlanNode stNode = PlanNode.withLocation(start);
            PlanNode edNode = PlanNode.withLocation(end);
            // 设置路线规划的参数并发起路线规划的请求
            WalkingRoutePlanOption walkingRoutePlanOption = new WalkingRoutePlanOption().from(stNode).to(edNode);
            mRoutePlanSearch.walkingSearch(walkingRoutePlanOption);
            // 销毁路线规划
            mRoutePlanSearch.destroy();
        } catch (Exception e) {
            Log.i(TAG, "routePlanSearch:" + e.getMessage());
        }
    }

    /**
     * Plans a driving route from the own-position marker to the user's marker. It runs only on
     * Baidu and only when both markers exist.
     */
    public void routePlanSearch(long userId) {
        try {
            if (currentUseBaiduMap()) {
                Log.i(TAG, "routePlanSearch:" + userId);
                Marker marker = Marker_baidu_users.get(userId);
                Log.i(TAG, "routePlanSearch:marker:" + marker);
                Log.i(TAG, "routePlanSearch:Marker_baidu_myPosition:" + Marker_baidu_myPosition);
                if (marker != null && Marker_baidu_myPosition != null) {
                    drivingSearch(userId, Marker_baidu_myPosition.getPosition(), marker.getPosition());
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "routePlanSearch:" + e.getMessage());
        }
    }

    /**
     * Removes the drawn driving route of one user, if any, and drops its map entry.
     */
    private void removeRouteOverlay(long userId) {
        try {
            if (drivingRouteOverlayMap != null) {
                DrivingRouteOverlay drivingRouteOverlay = drivingRouteOverlayMap.get(userId);
                if (drivingRouteOverlay != null) {
                    Log.i(TAG, "removeFromMap:" + userId);
                    drivingRouteOverlay.removeFromMap();
                }
                drivingRouteOverlayMap.remove(userId);
                Log.i(TAG, "removeRouteOverlay");
            }
        } catch (Exception e) {
            Log.i(TAG, "removeRouteOverlay:" + e.getMessage());
        }
    }

    /**
     * Removes every drawn driving route and empties the map.
     */
    public void clearRouteOverlay() {
        try {
            if (drivingRouteOverlayMap != null) {
                for (DrivingRouteOverlay drivingRouteOverlay : drivingRouteOverlayMap.values()) {
                    drivingRouteOverlay.removeFromMap();
                }
                drivingRouteOverlayMap.clear();
                Log.i(TAG, "clearRouteOverlay");
            }
        } catch (Exception e) {
            Log.i(TAG, "clearRouteOverlay:" + e.getMessage());
        }
    }

    /**
     * Fits the Baidu camera to the positions of the Marker entries in the list, sized to the map
     * view, then zooms out one step through mapZoomOut so that markers at the edges stay visible.
     * Non-marker overlays are ignored, and any error is logged.
     */
    public void baiduMapZoomToSpanPaddingBounds(ArrayList<Overlay> overlays) {
        try {
            if (baiduMap == null) return;
            if (overlays.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Overlay overlay : overlays) {
                    if (overlay instanceof Marker) {
                        Marker marker = (Marker) overlay;
                        builder.include(marker.getPosition());
                    }
                }
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), MapView_baidu.getWidth(), MapView_baidu.getHeight()));
                Log.i(TAG, "baiduMapZoomToSpanPaddingBounds");
                mapZoomOut();
            }
        } catch (Exception e) {
            Log.i(TAG, "baiduMapZoomToSpanPaddingBounds:" + e.getMessage());
        }
    }

    /**
     * Parses a KML file and draws its points as markers, its polygons as filled shapes and its
     * line strings as polylines on the Baidu map. Every coordinate goes through wgs2bdLatLng. The
     * overlays are kept per file name; a missing file does nothing.
     */
    public void showKml(String filePath) {
        Log.i(TAG, "showKml:" + filePath);
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (marker_baidu_kmls == null) {
            marker_baidu_kmls = new HashMap<String, ArrayList<Overlay>>();
        }

        ArrayList<Overlay> overlays = new ArrayList<Overlay>();
        Log.i(TAG, "showKml:parseKml");
        ArrayList<Placemark> placemarks = ReadKml.parseKml(filePath);
        Log.i(TAG, "showKml:placemarks:" + placemarks.size());
        if (placemarks != null) {
            for (Placemark placemark : placemarks) {
                ArrayList<PlacemarkPoint> placemarkPoints = placemark.getPlacemarkPoints();
                for (PlacemarkPoint placemarkPoint : placemarkPoints) {
                    LatLng latLng = CoordinateUtil.wgs2bdLatLng(placemarkPoint.getLat(), placemarkPoint.getLng());
                    // The second title call wins: the point's own name, or the placemark's name
                    // when the point has none.
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(placemarkPoint.getName()).icon(BitmapDescriptor_baidu_point).title(placemarkPoint.getName() == null ? placemark.getName() : placemarkPoint.getName()).zIndex(zIndex_Track);
                    Overlay overlay = baiduMap.addOverlay(markerOptions);
                    overlays.add(overlay);
                }
                ArrayList<PlacemarkPolygon> placemarkPolygons = placemark.getPlacemarkPolygons();
                for (PlacemarkPolygon placemarkPolygon : placemarkPolygons) {
                    Log.i(TAG, "showKml:polygons:" + placemarkPolygon.getName());
                    List<LatLng> latLngList = new ArrayList<LatLng>();
                    ArrayList<com.jaltatix.entity.LatLng> latLngArrayList = placemarkPolygon.getLatLngs();
                    for (com.jaltatix.entity.LatLng latLng2 : latLngArrayList) {
                        LatLng latLng = CoordinateUtil.wgs2bdLatLng(latLng2.getLat(), latLng2.getLng());
                        latLngList.add(latLng);
                    }
                    PolygonOptions polygonOptions = new PolygonOptions().fillColor(0xAAFFFF00).stroke(new Stroke(5, 0xAA00FF00)).zIndex(zIndex_Track).points(latLngList);
                    Overlay overlay = baiduMap.addOverlay(polygonOptions);
                    overlays.add(overlay);
                }
                ArrayList<PlacemarkLineString> placemarkLineStrings = placemark.getPlacemarkLineStrings();
                for (PlacemarkLineString placemarkLineString : placemarkLineStrings) {
                    Log.i(TAG, "showKml:lineString:" + placemarkLineString.getName());
                    List<LatLng> latLngList = new ArrayList<LatLng>();
                    ArrayList<com.jaltatix.entity.LatLng> latLngArrayList = placemarkLineString.getLatLngs();
                    for (com.jaltatix.entity.LatLng latLng2 : latLngArrayList) {
                        LatLng latLng = CoordinateUtil.wgs2bdLatLng(latLng2.getLat(), latLng2.getLng());
                        latLngList.add(latLng);
                    }
                    PolylineOptions polylineOptions = new PolylineOptions().points(latLngList).zIndex(zIndex_Track).width(polylineWidth).color(mainView.getResources().getColor(R.color.primary));
                    Overlay overlay = baiduMap.addOverlay(polylineOptions);
                    overlays.add(overlay);
                }
            }
            // The overlays are stored under the file name without its directory, so two paths with
            // the same name share one entry.
            marker_baidu_kmls.put(file.getName(), overlays);
        }
    }

    /**
     * One listener serves the map-mode, user and show-type spinners, dispatching on the spinner's
     * view id.
     */
    public class MyAdapterViewSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            Log.i("onItemSelected", "id:" + adapterView.getId());
            switch (adapterView.getId()) {
                case R.id.Spinner_mapMode:
                    // Positions 0, 1 and 2 mean normal, imagery and traffic. On Baidu, imagery is
                    // the satellite type; on Google, it is the hybrid type. Mapbox switches style
                    // instead of map type.
                    if (currentUseBaiduMap()) {
                        if (baiduMap != null) {
                            if (position == 0) {
                                baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                                baiduMap.setTrafficEnabled(false);
                            } else if (position == 1) {
                                baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                                baiduMap.setTrafficEnabled(false);
                            } else if (position == 2) {
                                baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                                baiduMap.setTrafficEnabled(true);
                            }
                        }
                    } else {
                        if (currentMap == Map_Google) {
                            if (googleMap != null && AndroidUtil.GooglePlayServicesAvailable(mainView, false)) {
                                if (position == 0) {
                                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    googleMap.setTrafficEnabled(false);
                                } else if (position == 1) {
                                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                    googleMap.setTrafficEnabled(false);
                                } else if (position == 2) {
                                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    googleMap.setTrafficEnabled(true);
                                }
                            }
                        } else if (currentMap == Map_Mapbox) {
                            if (mapboxMap != null) {
                                if (position == 0) {
                                    mapboxMap.setStyle(Style.MAPBOX_STREETS);
                                } else if (position == 1) {
                                    mapboxMap.setStyle(Style.SATELLITE);
                                } else if (position == 2) {
                                    mapboxMap.setStyle(Style.TRAFFIC_DAY);
                                }
                            }
                        }
                    }
                    break;
                case R.id.Spinner_user:
                    MySpinner mySpinner = (MySpinner) adapterView;
                    // Acts only when MySpinner reports its drop-down as shown, then clears that
                    // flag. Programmatic selections, such as those in updateSpinnerUser and
                    // getUserTrack, therefore do not refocus the map.
                    if (!mySpinner.isDropDownMenuShown()) {
                        return;
                    }
                    // The position indexes PocService.UserList directly. The selected user becomes
                    // the highlighted one, and updateSpeakerAndSOSMarker applies the change at
                    // once.
                    User user = PocService.UserList.get(position);
                    if (user != null) {
                        focusOnUser(user);
                        selectedUserId = user.getId();
                        Log.i(TAG, "onItemSelected:focusOnUser:" + user.getName());
                        updateSpeakerAndSOSMarker();
                    }
                    mySpinner.setDropDownMenuShown(false);
                    break;
                case R.id.Spinner_showType:
                    // The value is saved where the position pollers read it. If the service's
                    // periodic task is running, MainView is asked to refresh positions now rather
                    // than at the next cycle.
                    AndroidUtil.saveSharedPreferences(mainView, "ShowType", position);
                    if (mainView.getService() != null) {
                        if (mainView.getService().isTaskRun()) {
                            mainView.checkShowUsersPosition();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Opens the Baidu info window with the tapped marker's title text. Hidden or untitled markers
     * are ignored. Tapping the window closes it.
     */
    class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (!marker.isVisible() || marker.getTitle() == null) {
                return false;
            }
            if (TextView_info_baidu == null) {
                TextView_info_baidu = (TextView) mainView.getLayoutInflater().inflate(R.layout.position_user, null);
                TextView_info_baidu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideBaiduInfoWindow();
                    }
                });
            }
            String info = marker.getTitle();
            LatLng ll = marker.getPosition();
            TextView_info_baidu.setText(info);
            // The negative icon height as y offset places the window just above the marker's image
            // instead of over it.
            InfoWindow infoWindow = new InfoWindow(TextView_info_baidu, ll, -marker.getIcon().getBitmap().getHeight());
            baiduMap.showInfoWindow(infoWindow);
            // The open time and marker are recorded for the 10-second auto-close and for closing
            // the window when its marker is hidden.
            lastBaiduMapShowInfoWindowTime = System.currentTimeMillis();
            showInfoWindowMarker_baidu = marker;
            // Returning false leaves the tap unconsumed by this listener.
            return false;
        }
    }

    /**
     * Handles route search results for one user. Only walking and driving results are drawn, and
     * only the first route line of each. The type passed in is stored but not read here.
     */
    class BaiduOnGetRoutePlanResultListener implements OnGetRoutePlanResultListener {
        public final static int TYPE_START = 1;
        public final static int TYPE_END = 2;
        private long userId;
        private int type;

        public BaiduOnGetRoutePlanResultListener(long userId, int type) {
            this.userId = userId;
            this.type = type;
        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            try {
                Log.i(TAG, "onGetWalkingRouteResult");
                if (baiduMap != null) {
                    // 创建WalkingRouteOverlay实例
                    WalkingRouteOverlay overlay = new WalkingRouteOverlay(baiduMap);
                    if (result.getRouteLines().size() > 0) {
                        // 获取路径规划数据,(以返回的第一条路线为例）
                        // 为WalkingRouteOverlay实例设置路径数据
                        overlay.setData(result.getRouteLines().get(0));
                        // 在地图上绘制WalkingRouteOverlay
                        overlay.addToMap();
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "onGetWalkingRouteResult:" + e.getMessage());
            }
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            try {
                Log.i(TAG, "onGetDrivingRouteResult");
                if (baiduMap != null) {
                    // 创建DrivingRouteOverlay实例
                    DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
                    if (result.getRouteLines().size() > 0) {
                        // 获取路径规划数据,(以返回的第一条路线为例）
                        // 为DrivingRouteOverlay实例设置路径数据
                        overlay.setData(result.getRouteLines().get(0));
                        // 在地图上绘制DrivingRouteOverlay
                        overlay.addToMap();
                        if (drivingRouteOverlayMap == null) {
                            drivingRouteOverlayMap = new HashMap<Long, DrivingRouteOverlay>();
                        }
                        // Removing first ensures at most one drawn driving route per user in
                        // drivingRouteOverlayMap.
                        removeRouteOverlay(userId);
                        drivingRouteOverlayMap.put(userId, overlay);

                        Marker marker = Marker_baidu_users.get(userId);
                        ArrayList<Overlay> overlays = new ArrayList<Overlay>();
                        overlays.add(Marker_baidu_myPosition);
                        overlays.add(marker);
                        baiduMapZoomToSpanPaddingBounds(overlays);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "onGetDrivingRouteResult:" + e.getMessage());
            }
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult result) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult result) {

        }
    }

    /**
     * Polyline taps are only logged. Returning false leaves them unconsumed.
     */
    class BaiduPolylineClickListener implements BaiduMap.OnPolylineClickListener {
        @Override
        public boolean onPolylineClick(com.baidu.mapapi.map.Polyline polyline) {
            Log.i(TAG, "BaiduPolylineClickListener:onPolylineClick");
            return false;
        }
    }

    /**
     * Google info windows show the marker's snippet, where the display text is stored, in one
     * reused TextView. getInfoContents returns null because getInfoWindow already supplies the
     * whole window.
     */
    class MyGoogleInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
            if (TextView_info_google == null) {
                TextView_info_google = (TextView) mainView.getLayoutInflater().inflate(R.layout.position_user, null);
            }
            String info = marker.getSnippet();
            TextView_info_google.setText(info);
            return TextView_info_google;
        }

        @Override
        public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
            return null;
        }
    }

    /**
     * Stores the Google map, turns off its own location layer and toolbar, and installs the
     * snippet-based info window. Zoom controls end up disabled because the later call wins.
     */
    class MyGoogleMapReadyCallback implements com.google.android.gms.maps.OnMapReadyCallback {
        @Override
        public void onMapReady(GoogleMap map) {
            googleMap = map;
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.setMyLocationEnabled(false);

            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.setInfoWindowAdapter(new MyGoogleInfoWindowAdapter());
        }
    }
}
