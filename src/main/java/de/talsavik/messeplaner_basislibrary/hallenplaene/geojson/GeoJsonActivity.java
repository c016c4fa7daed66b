/*
 * Shows one exhibition hall's plan as GeoJSON polygons on a Google map without base tiles, and
 * lets the user select stands to see their exhibitors. The intent extras read in onResume (hall
 * key, stand name and exhibitor id) drive everything else. When the map is ready, the same plan
 * file is loaded into two layers: one keeps only the hall's ceiling ("decke") features and the
 * other only its stands, and premium exhibitors get logo markers. The camera then moves either to
 * the requested stand or so the whole hall fits. Stand clicks and marker clicks share one
 * highlight list and one exhibitor field. They either open the exhibitor list for a shared stand
 * or fill the info container, and tapping the container opens the detail screen.
 */
package de.talsavik.messeplaner_basislibrary.hallenplaene.geojson;

import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonLayer;
import com.google.maps.android.geojson.GeoJsonPolygon;
import com.google.maps.android.geojson.GeoJsonPolygonStyle;

import de.talsavik.messeplaner_basislibrary.AusstellerdetailActivity;
import de.talsavik.messeplaner_basislibrary.AusstellerlisteActivity;
import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.Unsorted.Aussteller;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.hallenplaene.HallplanTypes;
import de.talsavik.messeplaner_basislibrary.update.HallenUpdateManager;
import de.talsavik.messeplaner_basislibrary.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoJsonActivity extends BaseActivity implements OnMapReadyCallback{

    private static final String TAG = GeoJsonActivity.class.getName();
    /**
     * Set in onResume and falls back to empty when the extra is missing. An empty key makes both
     * filters remove every feature, because features with an empty "hall" are always rejected.
     */
    private String hallKey;
    /**
     * The stand to highlight and zoom to, compared exactly with each feature's "stdnr" property.
     * Empty means no stand is preselected.
     */
    private String standName;
    /**
     * Raw exhibitor id extra. Any non-empty value makes centerHallen zoom to the stand and makes
     * addStandLayerToMap show that exhibitor.
     */
    private String ausstellerIdent;
    /**
     * Exhibitor shown in the container and opened on tap. 0 means none; it is set from the parsed
     * extra or by selecting a stand with a single exhibitor.
     */
    private long ausstellerId;
    /**
     * Null until the first onMapReady. Once it is set, later map callbacks return early, so the
     * layers are built only once.
     */
    private GoogleMap mMap;
    /**
     * Stand features currently drawn in the active colour, kept so the next selection can reset
     * them.
     */
    private final ArrayList<GeoJsonFeature> aktiveStandList = new ArrayList<GeoJsonFeature>();
    /**
     * Asset used when no hall-specific plan file exists under hallenplaene.
     */
    private static final String GEOJSON_FILENAME = "ipm_hallenplan.json";

    /**
     * Camera bounds. Because it is a field, points added in an earlier centerHallen call would
     * stay in it.
     */
    private final LatLngBounds.Builder builder = new LatLngBounds.Builder();
    /**
     * Last loaded exhibitor. It is written by the premium-marker scan and by selections, and read
     * when filling the container.
     */
    private Aussteller aussteller;


    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Asks for the map early. The repeated request from onResume then returns at the mMap
        // check in onMapReady.
        setUpMap();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Get the hall code from the intent
        this.hallKey = getIntent().getStringExtra( "hallenkey" );
        // Null extras become empty strings so the equals and isEmpty calls below cannot throw.
        if( hallKey == null ) {
            hallKey="";
        }
        String hallNameShort = ((MesseApplication) getApplicationContext()).prepareHallenStringDoppelLeerzeichen( hallKey );
        // "GH" is rewritten to "Foyer Grugahalle", and that string becomes the key both for
        // feature filtering and for the plan file name. "GA" and the localized galeria name both
        // map to the key "GA".
        if( "GH".equals( hallKey ) ) {
            hallKey = "Foyer Grugahalle";
            hallNameShort = getString( R.string.halle_foyer );
        } else if( "GA".equals( hallKey ) || hallKey.equals( getString( R.string.halle_galeria ) ) ) {
            hallKey = "GA";
            hallNameShort = getString( R.string.halle_galeria );
        }
        // The title uses the display form of the hall, not the rewritten key.
        setTitle( hallNameShort );

        // Get the stand name from the intent
        this.standName = getIntent().getStringExtra( "standName" );
        if( standName == null ) {
            standName="";
        }
        // Get the AusstellerId from the intent
        this.ausstellerIdent = getIntent().getStringExtra( "ausstellerID" );
        if( ausstellerIdent==null ) {
            ausstellerIdent="";
        }

        // Hides any exhibitor left from before the activity was paused.
        clearExhibitorContainerContent();

        // Layer building reads hallKey, standName and ausstellerIdent, so it depends on those
        // being set above before the map callback runs.
        setUpMap();
    }

    @Override
    protected int getLayoutForViewStub() {
        // This layout must contain the map fragment R.id.map and the exhibitor container views
        // that are looked up by id below.
        return R.layout.content_geojson_halle;
    }

    //retrieve Geojson file and display it on the map
    private void retrieveFileFromResource() {
        // Two independent layers are parsed from the same file so that each can be filtered down
        // to a different subset.
        GeoJsonLayer standLayer = getGeoJsonLayer();
        GeoJsonLayer deckenLayer = getGeoJsonLayer();
        // The white backdrop is added before the layers.
        setMapBackground();

        // Each layer is filtered before it is added to the map, so only this hall's features are
        // ever drawn.
        filterHallenDecke( deckenLayer );
        addDeckenLayerToMap( deckenLayer );

        filterHallenStaende( standLayer );
        addStandLayerToMap( standLayer );

        // Runs last so the bounds come only from features that survived filtering.
        centerHallen( deckenLayer, standLayer );
    }


    private void centerHallen( GeoJsonLayer deckenLayer, GeoJsonLayer standLayer ) {
        LatLng messeEssen = HallplanTypes.MESSE_ESSEN;

        CameraUpdate cu = null;
        // Exhibitor case: only the first vertex of each ring of the features whose stdnr equals
        // standName is included. For example, a stand with one outer ring contributes a single
        // point, and the camera centres on that vertex.
        if( !ausstellerIdent.isEmpty() ) {
            for (GeoJsonFeature feature : standLayer.getFeatures()) {
                try {
                    GeoJsonPolygon polygon = (GeoJsonPolygon) feature.getGeometry();
                    List<? extends List<LatLng>> coordinatesList = polygon.getCoordinates();
                    for (List<LatLng> coordinates : coordinatesList) {
                        LatLng latlng = coordinates.get(0);
                        String featureStdnr = feature.getProperty( "stdnr" );
                        if( standName.equals( featureStdnr ) ) {
                            builder.include(latlng);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        } else {
            // Overview case: every vertex of every ceiling polygon is included, so the bounds
            // cover the whole hall outline.
            for (GeoJsonFeature feature : deckenLayer.getFeatures()) {
                String featureType = feature.getProperty( "type" );
                if ("decke".equals( featureType )) {
                    try {
                        GeoJsonPolygon polygon = (GeoJsonPolygon) feature.getGeometry();
                        List<? extends List<LatLng>> coordinatesList = polygon.getCoordinates();
                        for (List<LatLng> coordinates : coordinatesList) {
                            for (final LatLng latlng : coordinates) {
                                builder.include(latlng);
                            }
                        }
                    } catch (Exception e2) {
                        Log.e(TAG, e2.toString());
                    }
                }
            }
        }

        try {
            // LatLngBounds.Builder.build throws when no point was included, for example when no
            // stand matches. The catch then centres on HallplanTypes.MESSE_ESSEN at zoom 18.
            LatLngBounds latLngBounds = builder.build();
            if( !ausstellerIdent.isEmpty() ) {
                messeEssen = latLngBounds.getCenter();
                cu = CameraUpdateFactory.newLatLngZoom(messeEssen, HallplanTypes.ZOOM_EINZELAUSSTELLER);
            } else {
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // For example, a screen 1080 px wide gives (int) 129.6 = 129 px of padding on each
                // side.
                int border = (int) (width * 0.12);  // offset from edge of map 12% of screen
                // This overload takes the screen size explicitly, so it does not need the map view
                // to be laid out first.
                cu = CameraUpdateFactory.newLatLngBounds( latLngBounds, width, height, border );
            }
       } catch (Exception e3) {
            Log.e(TAG, e3.toString());
            cu = CameraUpdateFactory.newLatLngZoom(messeEssen, 18.0f);
       }

       // cu is assigned on every path: the stand zoom, the fit to the bounds, or the fallback in
       // the catch.
       mMap.moveCamera(cu);
    }



    private void addDeckenLayerToMap(GeoJsonLayer layer) {
        String fillcolor = HallplanTypes.HALLE_HINTERGRUND;
        String strokeColor = HallplanTypes.HALLE_BORDER;
        int strokeWidth = HallplanTypes.HALLE_BORDER_WIDTH;
        // Only ceiling features get the hall background and border. filterHallenDecke has already
        // removed everything else from this layer.
        for (GeoJsonFeature feature : layer.getFeatures() ) {
            String featureType = feature.getProperty( "type" );
            if( "decke".equals( featureType ) ) {
                colorizePolygon( feature, fillcolor, strokeColor, strokeWidth );
            }
        }
        layer.addLayerToMap();
    }



    /**
     * Keeps a feature only if its "hall" matches hallKey ignoring case, is not empty, and has type
     * "decke". A null hall fails equalsIgnoreCase before isEmpty is reached.
     */
    private void filterHallenDecke( GeoJsonLayer layer ) {
        final ArrayList<GeoJsonFeature> ungueltigeElemente = new ArrayList<GeoJsonFeature>();

        for (GeoJsonFeature feature : layer.getFeatures() ) {
            String currrentHalle = feature.getProperty( "hall" );
            if( hallKey.equalsIgnoreCase( currrentHalle ) && !currrentHalle.isEmpty() ) {
                // Hallenkey ist zulässig
                if( !"decke".equals( feature.getProperty( "type" ) ) ) {
                    ungueltigeElemente.add(feature); //Alles anderes außer Hallendecke ist nicht gewollt
                }
            } else {
                // Hallenkey ist nicht zulässig
                ungueltigeElemente.add(feature);
            }
        }

        // Removal happens in a second pass so the layer's feature collection is not changed while
        // it is being iterated.
        for (final GeoJsonFeature ungueltigeFeature : ungueltigeElemente ) {
            // Remove features that don't meet parameters
            layer.removeFeature(ungueltigeFeature);
        }
    }

    /**
     * The counterpart of filterHallenDecke for the other layer. The hall must match
     * case-sensitively, ceilings are dropped, and each kept stand is passed to setPremiumMarker.
     */
    private void filterHallenStaende( GeoJsonLayer layer ) {

        final ArrayList<GeoJsonFeature> ungueltigeElemente = new ArrayList<GeoJsonFeature>();

        for (GeoJsonFeature feature : layer.getFeatures() ) {
            String currrentHalle= feature.getProperty( "hall" );
            // Unlike the ceiling filter, this match is case-sensitive. A feature whose hall is
            // "ga" survives only in the ceiling layer.
            if( hallKey.equals( currrentHalle ) && !currrentHalle.isEmpty() ) {
               // Hallenkey ist zulässig
                if( "decke".equals( feature.getProperty( "type" ) ) ) {
                    ungueltigeElemente.add(feature); //Die Hallendecke ist nicht gewollt
                } else {
                    // premiumlogo setzen
                    setPremiumMarker( feature );
                }
            } else {
                // Hallenkey ist nicht zulässig
                ungueltigeElemente.add(feature);
            }
        }

        for (final GeoJsonFeature ungueltigeFeature : ungueltigeElemente ) {
            // Remove features that don't meet parameters
            layer.removeFeature(ungueltigeFeature);
        }
        closePremiumCursor();
    }

    /**
     * Adds one logo marker at the stand's centre for each premium exhibitor found at that stand.
     * Several premium exhibitors therefore stack their markers on the same point.
     */
    private void setPremiumMarker(GeoJsonFeature feature) {
        Marker marker;
        MarkerOptions markerOptions;

        String featureStdnr = feature.getProperty( "stdnr" );
        // The cursor is closed in the finally block, whatever happens while the rows are read.
        Cursor cursor = MesseApplication.getAppData().getAusstellerProStandCursor( hallKey, featureStdnr, "", true );
        try {
            if( cursor.moveToFirst() ) {
                do {
                    long ausstellerId = cursor.getLong( cursor.getColumnIndexOrThrow( "_id" ) );
                    // Ids of 0 or less leave aussteller unchanged, so the premium check then
                    // applies to whichever exhibitor was loaded before.
                    adjustAussteller( ausstellerId );
                    if( aussteller.istPremiumeintrag() ) {
                        try {
                            LatLng latLng = getCenterLatLngFromPolygon(feature);
                            // An anchor of (0.5, 0.5) puts the centre of the logo on the stand's
                            // centre point instead of its bottom edge.
                            markerOptions = new MarkerOptions().anchor(0.5f, 0.5f);
                            marker = mMap.addMarker(markerOptions
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(MesseApplication.getAppData().getAusstellerLogo((int) aussteller._id))));
                            // The tag lets the marker click handler recover the stand feature and
                            // reuse the stand selection logic.
                            marker.setTag(feature);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }

                } while( cursor.moveToNext() );
            }
        } catch( Exception e ) {
            Log.d( TAG, e.toString() );
        } finally {
            cursor.close();
        }
    }

    /**
     * Shows the preselected exhibitor, colours all stands, adds the layer, and then installs the
     * click handlers for stands and markers.
     */
    private void addStandLayerToMap(GeoJsonLayer layer) {
        if( !ausstellerIdent.isEmpty() ) {
            // Der Intent stammt von der Ausstellerliste oder Ausstellerdetails
            this.ausstellerId = 0L;
            try {
                // Surrounding whitespace is trimmed before parsing. If parsing fails, ausstellerId
                // stays 0 and the container is not filled.
                this.ausstellerId = Long.parseLong( ausstellerIdent.trim() );
                adjustAussteller();
                setExhibitorContainerContent();
            } catch( NumberFormatException e ) {
                Log.e(TAG, "NumberFormatException: " + e.getMessage() );
            }
        }
        addColorsToMarkers( layer );
        layer.addLayerToMap();

        // Set listener for feature click event.
        layer.setOnFeatureClickListener(new GeoJsonLayer.GeoJsonOnFeatureClickListener() {
            @Override
            public void onFeatureClick(GeoJsonFeature feature) {
                // Every click first hides the container, so clicks on the hall ceiling or on
                // non-polygons leave it empty.
                clearExhibitorContainerContent();

                if (null != feature && feature.hasGeometry() && feature.getGeometry().getType().equals("Polygon")) {
                    String featureType = feature.getProperty("type");
                    if( !"decke".equals( featureType ) ) {
                        // Resets the previous highlight before marking this stand, so at most the
                        // clicked stand stays active.
                        removeActiveStandColor();
                        colorizePolygon(feature, HallplanTypes.STAND_AKTIV_BACKGROUND, HallplanTypes.STAND_BORDER, HallplanTypes.STAND_BORDER_WIDTH);
                        aktiveStandList.add(feature);
                        String stdnr = feature.getProperty("stdnr");
                        // When more than one exhibitor shares the stand, the list screen opens
                        // filtered by hall and stand. Otherwise the single exhibitor's id is
                        // looked up and shown if it is positive.
                        if( 1 < MesseApplication.getAppData().getAusstellerProStand(hallKey, stdnr) ) {
                            Intent intent = new Intent(GeoJsonActivity.this, AusstellerlisteActivity.class);
                            intent.putExtra("hallName", hallKey);
                            intent.putExtra("standName", stdnr);
                            startActivity(intent);
                        } else {
                            ausstellerId = MesseApplication.getAppData().getAusstellerIDfromAusstellerHalleStand( hallKey, stdnr );
                            if( 0L < ausstellerId ) {
                                adjustAussteller();
                                setExhibitorContainerContent();
                            }
                        }
                    }
                }
            }
        });
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.d(TAG, "MarkerKlick");
                Log.d(TAG, "Marker-Tag: " + marker.getTag());

                // The marker was tagged in setPremiumMarker, so the tag is the stand feature. The
                // logic that follows mirrors the stand click handler.
                final GeoJsonFeature feature = (GeoJsonFeature) marker.getTag();

                clearExhibitorContainerContent();

                if (null != feature && feature.hasGeometry() && feature.getGeometry().getType().equals("Polygon")) {
                    String featureType = feature.getProperty("type");
                    if (!"decke".equals(featureType)) {
                        removeActiveStandColor();
                        colorizePolygon(feature, HallplanTypes.STAND_AKTIV_BACKGROUND, HallplanTypes.STAND_BORDER, HallplanTypes.STAND_BORDER_WIDTH);
                        aktiveStandList.add(feature);
                        String stdnr = feature.getProperty("stdnr");
                        if (1 < MesseApplication.getAppData().getAusstellerProStand(hallKey, stdnr)) {
                            Intent intent = new Intent( GeoJsonActivity.this, AusstellerlisteActivity.class);
                            intent.putExtra("hallName", hallKey);
                            intent.putExtra("standName", stdnr);
                            startActivity(intent);
                        } else {
                            ausstellerId = MesseApplication.getAppData().getAusstellerIDfromAusstellerHalleStand( hallKey, stdnr );
                            if( 0 < ausstellerId ) {
                                adjustAussteller();
                                setExhibitorContainerContent();
                            }
                        }
                    }
                }
                // Returning false lets the map also run its default marker behaviour after this
                // selection.
                return false;
            }
        });
    }

    /**
     * A colour string that does not parse is logged, and the style keeps whatever had been set
     * before the failing call. For example, a bad stroke colour leaves the fill and width at their
     * defaults, and the style is applied anyway.
     */
    private void colorizePolygon(GeoJsonFeature feature, String fillcolor, String strokeColor, int strokeWidth) {
        GeoJsonPolygonStyle polygonStyle = new GeoJsonPolygonStyle();
        try {
            polygonStyle.setStrokeColor(Color.parseColor(strokeColor));
            polygonStyle.setFillColor(Color.parseColor(fillcolor));
            polygonStyle.setStrokeWidth(strokeWidth);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        feature.setPolygonStyle(polygonStyle);
    }

    private void removeActiveStandColor(){
        // One style object, setting only the inactive fill, is shared by every reset feature. Any
        // border set earlier is not carried over.
        GeoJsonPolygonStyle polygonStyle = new GeoJsonPolygonStyle();
        polygonStyle.setFillColor( Color.parseColor(HallplanTypes.STAND_INAKTIV_BACKGROUND) );
        for(GeoJsonFeature feature : aktiveStandList){
            feature.setPolygonStyle(polygonStyle);
        }
        // The list is emptied so the next reset does not restyle stands that are already inactive.
        aktiveStandList.clear();
    }

    private void addColorsToMarkers(GeoJsonLayer layer) {
        for (GeoJsonFeature feature : layer.getFeatures()) {
            String featureType = feature.getProperty( "type" );
            if( !"decke".equals( featureType ) ) {
                // With an empty standName every stand gets the inactive colour. Otherwise the
                // stands numbered standName are drawn active and recorded in aktiveStandList.
                if( standName.isEmpty() || !standName.equals( feature.getProperty( "stdnr" ) ) ) {
                    colorizePolygon(feature, HallplanTypes.STAND_INAKTIV_BACKGROUND, HallplanTypes.STAND_BORDER, HallplanTypes.STAND_BORDER_WIDTH);
                } else {
                    // colorize active Stand
                    colorizePolygon(feature, HallplanTypes.STAND_AKTIV_BACKGROUND, HallplanTypes.STAND_BORDER, HallplanTypes.STAND_BORDER_WIDTH);
                    aktiveStandList.add(feature);
                }
            }
        }
    }

    /**
     * Returns the centre of the polygon's bounding box, which can differ from its visual centroid
     * for L-shaped stands. If the geometry is not a polygon, the builder stays empty and build()
     * throws, which the caller must catch.
     */
    private LatLng getCenterLatLngFromPolygon( GeoJsonFeature feature ) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        LatLng latLng=null;
        try {
            GeoJsonPolygon polygon = (GeoJsonPolygon) feature.getGeometry();
            List<? extends List<LatLng>> coordinatesList = polygon.getCoordinates();
            for (List<LatLng> coordinates : coordinatesList) {
                for (final LatLng markerPoint : coordinates) {
                    builder.include(markerPoint);
                }
            }
        } catch (Exception e2) {
            Log.e(TAG, e2.toString());
        }
        LatLngBounds latLngBounds = builder.build();
        latLng = latLngBounds.getCenter();
        return latLng;
    }


    private void setUpMap() {
        // The cast requires the layout's R.id.map to be a SupportMapFragment. The callback arrives
        // later on onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById( R.id.map );
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady( GoogleMap map) {
        // Stops a second callback from adding duplicate layers, markers and listeners.
        if (mMap != null) {
            return;
        }
        this.mMap = map;
        // Hides the map toolbar that would otherwise appear next to a selected marker.
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Create the polygon(s)
        retrieveFileFromResource();
    }

    @SuppressWarnings("unchecked")
    private void setMapBackground() {
        // Create the polygon
        mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        // The ring repeats its first point at the end to close it.
        final PolygonOptions initialPolygonOptions = new PolygonOptions()
                .add(new LatLng(56, 1), new LatLng(56, 21), new LatLng(44, 21),
                        new LatLng(44, 1), new LatLng(56, 1));
        initialPolygonOptions.fillColor(Color.WHITE);
        mMap.addPolygon(initialPolygonOptions);
    }




    /**
     * Tries the downloaded plan first, then the bundled asset, also when the downloaded one cannot
     * be read or parsed. A read or parse failure of the asset returns null. Lines are joined
     * without newlines; JSON treats line breaks between tokens as whitespace.
     */
    private GeoJsonLayer getGeoJsonLayer() {

        try {
            // Load from the downloaded hall plans first
            InputStream stream = new HallenUpdateManager( GeoJsonActivity.this ).getGeoJson( getFilenameHallenplan() );
            // A null stream means no downloaded plan is available, so loading goes straight to the
            // bundled asset.
            if( null != stream ) {
                try {
                    // Get JSON String
                    StringBuilder jsonString = new StringBuilder();
                    BufferedReader r = new BufferedReader( new InputStreamReader( stream ) );

                    String line;
                    while ((line = r.readLine()) != null) {
                        jsonString.append( line );
                    }
                    r.close();
                    stream.close();
                    // Create JSON object
                    return new GeoJsonLayer( getMap(), new JSONObject( jsonString.toString() ));
                } catch( Exception e ) {
                    // A corrupt or unreadable download falls back to the bundled asset below.
                    Log.e( TAG, "Downloaded GeoJSON file could not be read" );
                }
            }
            // Fall back to the bundled assets
            stream = getGeoJson( getFilenameHallenplan() );
            // The asset stream is null when opening failed in getGeoJson, and then the method
            // returns null.
            if( null != stream ) {
                // Get JSON String
                String jsonString = Utils.convertInputStreamToString(stream);
                // Create JSON object
                return new GeoJsonLayer( getMap(), new JSONObject(jsonString));
            }
        } catch( JSONException e ) {
            // Only failures from the bundled asset reach these catches. Failures of the downloaded
            // plan are handled inside the inner try.
            Log.e( TAG, "GeoJSON file could not be converted to a JSONObject" );
        } catch( Exception e ) {
            Log.e( TAG, "GeoJSON file could not be read" );
        }
        return null;
    }


    private String prepareHallenString( String hallenString ) {
        hallenString.replace( getString( R.string.halle_leerzeichen ), "" );
        hallenString.replace( "ll", "" );
        hallenString.replace( "alle ", "" );
        hallenString.replace( "Ha", "" );
        return hallenString.replace( getString( R.string.halle_leerzeichen ), "" );
    }

    private void closePremiumCursor() {
    }


    /**
     * Only the ".json" literal is lower-cased, so the key keeps its case: "GA" gives "GA.json".
     * The name is looked up under hallenplaene and falls back to GEOJSON_FILENAME when that file
     * is missing.
     */
    private String getFilenameHallenplan() {
        String hallenplanFilename = hallKey +".json".toLowerCase(Locale.ROOT);

        if( !Utils.existsFileInAsset( getApplicationContext(), "hallenplaene", hallenplanFilename ) ) {
        	hallenplanFilename = GEOJSON_FILENAME;
    	}
	return hallenplanFilename;
    }


    /**
     * Opens the file from the assets' hallenplaene folder, returning null if opening throws an
     * IOException.
     */
    private InputStream getGeoJson( String datenFilename ) {
        AssetManager assetManager = getAssets();
        InputStream dataStream = null;

        try{
            dataStream = assetManager.open("hallenplaene/"+datenFilename);
        } catch (IOException e){
            e.toString();
        }
        return dataStream;
    }

    /**
     * Loads the exhibitor only for positive ids. Otherwise the previously loaded aussteller stays
     * in place.
     */
    private void adjustAussteller( long ausstellerId  ) {
        if( 0L < ausstellerId ) {
            aussteller = new Aussteller(ausstellerId, this);
        }
    }
 
     /**
      * Same as the overload above but uses the ausstellerId field.
      */
     private void adjustAussteller() {
         if( 0L < ausstellerId ) {
             aussteller = new Aussteller(ausstellerId, this);
         }
     }



    /**
     * Hides the container and empties its texts and image, so a hidden container holds no stale
     * exhibitor.
     */
    private void clearExhibitorContainerContent() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.austellerContainer);
        ImageView selectedImageView = (ImageView) findViewById(R.id.ausstellerContainerImage);
        TextView ausstellernameTV = (TextView) findViewById(R.id.ausstellerContainerAusstellername);
        TextView ausstellerhallenDetailsTV = (TextView) findViewById(R.id.ausstellerContainerAusstellerhalle);
        container.setVisibility(View.GONE);
        ausstellernameTV.setText("");
        ausstellerhallenDetailsTV.setText("");
        selectedImageView.setImageBitmap( null );
    }

    private void setExhibitorContainerContent() {
        // Ten density-independent pixels converted to pixels, for example 30 px at density 3.0. It
        // is used as the logo's right margin.
        float baseWeight = getResources().getDisplayMetrics().density * 10;
        ImageView selectedImageView = (ImageView) findViewById(R.id.ausstellerContainerImage);
        TextView ausstellernameTV = (TextView) findViewById(R.id.ausstellerContainerAusstellername);
        TextView ausstellerhallenDetailsTV = (TextView) findViewById(R.id.ausstellerContainerAusstellerhalle);
        MesseApplication messeApplication = (MesseApplication) getApplicationContext();

        // With no exhibitor loaded the container stays hidden as clearExhibitorContainerContent
        // left it.
        if (null != aussteller) {
            RelativeLayout container = (RelativeLayout) findViewById(R.id.austellerContainer);
            container.setVisibility(View.VISIBLE);

            // trim only removes spaces at the ends. Empty middle names can still leave double
            // spaces inside the name.
            String ausstellerName = aussteller.NAME1 + " " + aussteller.NAME2 + " " + aussteller.NAME3;
            ausstellernameTV.setText( ausstellerName.trim() );

            String ausstellerHallen = "";
            // Each non-empty hall slot of the nine adds its hall and stand. Every slot after the
            // first adds a leading space, so an empty HALLE1 leaves the text starting with a
            // space.
            if (!aussteller.HALLE1.isEmpty()) {
                ausstellerHallen += messeApplication.prepareHallenStringDoppelpunkt(aussteller.HALLE1) + " " + getString(R.string.stand_doppelpunkt) + aussteller.STAND1;
            }
            if (!aussteller.HALLE2.isEmpty()) {
                ausstellerHallen += " " + messeApplication.prepareHallenStringDoppelpunkt(aussteller.HALLE2) + " " + getString(R.string.stand_doppelpunkt) + aussteller.STAND2;
            }
            if (!aussteller.HALLE3.isEmpty()) {
                ausstellerHallen += " " + messeApplication.prepareHallenStringDoppelpunkt(aussteller.HALLE3) + " " + getString(R.string.stand_doppelpunkt) + aussteller.STAND3;
            }
            if (!aussteller.HALLE4.isEmpty()) {
                ausstellerHallen += " " + messeApplication.prepareHallenStringDoppelpunkt(aussteller.HALLE4) + " " + getString(R.string.stand_doppelpunkt) + aussteller.STAND4;
            }
            if (!aussteller.HALLE5.isEmpty()) {
                ausstellerHallen += " " + messeApplication.prepareHallenStringDoppelpunkt(aussteller.HALLE5) + " " + getString(R.string.stand_doppelpunkt) + aussteller.STAND5;
            }
            if (!aussteller.HALLE6.isEmpty()) {
                ausstellerHallen += " " + messeApplication.prepareHallenStringDoppelpunkt(aussteller.HALLE6) + " " + getString(R.string.stand_doppelpunkt) + aussteller.STAND6;
            }
            if (!aussteller.HALLE7.isEmpty()) {
                ausstellerHallen += " " + messeApplication.prepareHallenStringDoppelpunkt(aussteller.HALLE7) + " " + getString(R.string.stand_doppelpunkt) + aussteller.STAND7;
            }
            if (!aussteller.HALLE8.isEmpty()) {
                ausstellerHallen += " " + messeApplication.prepareHallenStringDoppelpunkt(aussteller.HALLE8) + " " + getString(R.string.stand_doppelpunkt) + aussteller.STAND8;
            }
            if (!aussteller.HALLE9.isEmpty()) {
                ausstellerHallen += " " + messeApplication.prepareHallenStringDoppelpunkt(aussteller.HALLE9) + " " + getString(R.string.stand_doppelpunkt) + aussteller.STAND9;
            }
            ausstellerhallenDetailsTV.setText( ausstellerHallen );
            // Premium entries show their logo with a right margin, while others clear the image
            // and reset the margins.
            if( aussteller.istPremiumeintrag() ) {
                selectedImageView.setImageBitmap( MesseApplication.getAppData().getAusstellerLogo( (int) aussteller._id ) );
                RelativeLayout.LayoutParams newParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                newParams.setMargins(0, 0, (int) baseWeight, 0);
                selectedImageView.setLayoutParams(newParams);
            } else {
                selectedImageView.setImageBitmap( null );
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
                selectedImageView.setLayoutParams(params);
            }
        }
    }
    /**
     * Does nothing until an exhibitor id greater than 0 is set. The id is passed as an int under
     * "AUSSTELLERID" to the premium or the regular detail screen.
     */
    private void openExhibitorActivity() {
        if( 0L < ausstellerId ) {
            Intent intent = null;
            if( MesseApplication.getAppData().istPremiumeintrag( ausstellerId ) ) {
                intent = new Intent( this, PremiumdetailActivity.class);
            } else {
                intent = new Intent( this, AusstellerdetailActivity.class);
            }
            // Diese Daten weiterreichen
            intent.putExtra("AUSSTELLERID", (int) ausstellerId );
            startActivity(intent);
        }
    }
    
    /**
     * It is public with a single View parameter, which is the signature Android requires for an
     * onClick handler named in a layout XML.
     */
    public void onClickAusstellerContainer(View v) {
        openExhibitorActivity();
    }


    /**
     * Returns null before onMapReady. getGeoJsonLayer is only reached after mMap has been set.
     */
    private GoogleMap getMap(){
        return mMap;
    }
}
