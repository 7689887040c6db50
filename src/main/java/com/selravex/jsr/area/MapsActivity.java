/*
 * Lets the user mark points on a hybrid satellite map and measures them, either as a polygon's
 * area or as a polyline's length, in several units. Each point is the current map centre, which
 * the camera listener keeps in point, and tapping the add button appends it to a list that lives
 * inside onMapReady. Every add and every marker drag clears the map, redraws all markers and the
 * shape from that list, and recomputes the readouts. The type string picks the polygon or line
 * branch, and switching it empties the list and all readouts. Location updates only move the
 * camera, and they stop at the first camera change.
 */
package com.selravex.jsr.area;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener {

    private GoogleMap mMap;
    TextView Areasq, Areaft, areayd, gunta, hectare, acre, distmeter, distfeet, distyard, distkm;
    FloatingActionButton newpoly;
    Location location;
    LocationManager locationManager;
    /**
     * point holds the map centre from the last camera change, and the add button adds it as the
     * next vertex.
     */
    LatLng point, latLng, vertex, droppedPosition, clickedPosition;
    DecimalFormat df, dfarea;
    double areaMeter;
    /**
     * The add and drag handlers compare this against exactly "poly" or "line" to pick which shape
     * is drawn and which readouts are filled.
     */
    String type = "poly";
    ImageView polycolor, polyno, linecolor, lineno;
    LinearLayout layoutarea, layoutdist;
    /**
     * Index of the vertex taken out at drag start, so drag end can put the dropped position back
     * in the same place in the vertex order.
     */
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.farone);

        newpoly = findViewById(R.id.newtext);


        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back once the map is loaded, so it can run before or after the user
        // answers the permission request below.
        mapFragment.getMapAsync(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Request code 0 is not checked in onRequestPermissionsResult, which re-runs
            // onMapReady for any answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // The only vertex store, held by the listeners below. Points stay in the order they were
        // added, and the polygon or polyline is drawn through them in that order.
        final ArrayList<LatLng> latLngArrayList = new ArrayList<LatLng>();
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Returning here means nothing below is bound. Without location permission the mode,
            // add and clear buttons get no listeners until onRequestPermissionsResult runs this
            // again.
            return;
        }
        polyno = findViewById(R.id.polyno);
        polycolor = findViewById(R.id.poly);
        lineno = findViewById(R.id.polylineno);
        linecolor = findViewById(R.id.polyline);
        layoutarea = findViewById(R.id.arealayout);
        layoutdist = findViewById(R.id.distancelayout);

        polycolor.setVisibility(View.VISIBLE);
        layoutarea.setVisibility(View.VISIBLE);
        // Switches to polygon mode: the polygon icon and area panel show, and the line icon
        // reappears so the user can switch back. The shared vertex list and every readout are
        // cleared so no points carry over between modes.
        polyno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linecolor.setVisibility(View.GONE);
                polyno.setVisibility(View.GONE);

                polycolor.setVisibility(View.VISIBLE);
                lineno.setVisibility(View.VISIBLE);

                layoutarea.setVisibility(View.VISIBLE);
                layoutdist.setVisibility(View.GONE);

                type = "poly";
                latLngArrayList.clear();

                Areasq.setText("");
                Areaft.setText("");
                areayd.setText("");
                mMap.clear();
                gunta.setText("");
                acre.setText("");
                hectare.setText("");
                distmeter.setText("");
                distfeet.setText("");
                distyard.setText("");
                distkm.setText("");

            }
        });
        // Mirror of the polygon switch: it shows the distance panel and sets type to "line", with
        // the same full reset of the vertex list, the map and all text fields.
        lineno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linecolor.setVisibility(View.VISIBLE);
                polycolor.setVisibility(View.GONE);
                polyno.setVisibility(View.VISIBLE);
                lineno.setVisibility(View.GONE);

                layoutarea.setVisibility(View.GONE);
                layoutdist.setVisibility(View.VISIBLE);
                type = "line";
                latLngArrayList.clear();

                Areasq.setText("");
                Areaft.setText("");
                areayd.setText("");
                mMap.clear();
                gunta.setText("");
                acre.setText("");
                hectare.setText("");
                distmeter.setText("");
                distfeet.setText("");
                distyard.setText("");
                distkm.setText("");

            }
        });

        // Shows the blue location dot and the built-in my-location button. This is reached only
        // after the permission check above.
        mMap.setMyLocationEnabled(true);

        Areasq = findViewById(R.id.areasq);
        Areaft = findViewById(R.id.areaft);
        areayd = findViewById(R.id.areayd);

        gunta = findViewById(R.id.gunta);
        acre = findViewById(R.id.acre);
        hectare = findViewById(R.id.hector);
        distmeter = findViewById(R.id.materdist);
        distfeet = findViewById(R.id.feetsdist);
        distyard = findViewById(R.id.yarddist);
        distkm = findViewById(R.id.kilometersdist);


        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // The true flag limits the choice to enabled providers, so provider may be null when none
        // is on, but it is only used inside the branch that needs GPS and network both enabled.
        String provider = locationManager.getBestProvider(criteria, true);

        // if GPS Enabled get lat/long using GPS Services
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Both GPS and network must be on; if either is off the user gets the settings dialog and
        // no updates are requested.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            // Centres the camera at once on the last GPS fix, if there is one, before the first
            // live update comes in.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                onLocationChanged(location);
            }
            // Updates at most every 3000 ms with no minimum distance. onLocationChanged only moves
            // the camera and adds no vertices.
            locationManager.requestLocationUpdates(provider, 3000, 0, this);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Location Services Not Active");
            alert.setMessage("Please enable Location Services and GPS");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Show location settings when the user acknowledges the alert dialog
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    // The activity closes after opening the settings screen, so it has to be
                    // opened again for the new location settings to apply.
                    finish();
                }
            });
            Dialog alertDialog = alert.create();
            // Tapping outside does not close the dialog, so OK is the only way out of it.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }

        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                // Any camera change stops location updates, so later fixes no longer pull the view
                // away while the user pans to place points. The new centre becomes the next vertex
                // candidate.
                locationManager.removeUpdates(MapsActivity.this);
                point = position.target;
            }
        });


        FloatingActionButton clickobj = findViewById(R.id.clickobj);

        // Adds the point at the map centre and redraws the shape with its measurements
        clickobj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is cleared and everything is redrawn from the list on each add, so the
                // shape grows by one vertex without leaving old overlays behind.
                mMap.clear();


                // A polygon with one or two vertices is drawn as a point or a segment and shows an
                // area of 0 until a third point is added.
                latLngArrayList.add(point);
                if (type.equals("poly")) {


                    PolygonOptions polygonOptions = new PolygonOptions();

                    for (int i = 0; i < latLngArrayList.size(); i++) {
                        polygonOptions.add(latLngArrayList.get(i));
                        vertex = latLngArrayList.get(i);
                        MarkerOptions options = new MarkerOptions();
                        options.position(vertex);
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.dotblue));
                        mMap.addMarker(options);
                    }
                    Polygon polygon = mMap.addPolygon(polygonOptions);
                    polygon.setFillColor(Color.parseColor("#8060B7E9"));
                    polygon.setStrokeColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
                    df = new DecimalFormat("#.##");

                    dfarea = new DecimalFormat("#.####");


                    // The area is rounded to centimetre-square precision before conversion; for
                    // example, 1234.5678 m² becomes 1234.57. The square-metre label below formats
                    // the unrounded value, so it can differ from this in the last digit.
                    areaMeter = Math.round(SphericalUtil.computeArea(latLngArrayList) * 100) / 100.0;
                    Areasq.setText("" + df.format(SphericalUtil.computeArea(latLngArrayList)));

                    // Per square metre: 10.76 ft², 1.19599 yd², 0.000247105 acre, 0.00988422 gunta
                    // (33 ft × 33 ft). For example, 1000 m² gives 10760 ft², 1195.99 yd², 0.2471
                    // acre and 9.8842 gunta.
                    double areafeet = areaMeter * 10.76;
                    double areayards = areaMeter * 1.19599;
                    double acres = areaMeter * 0.000247105;
                    double guntas = areaMeter * 0.00988422;


                    Areaft.setText("" + df.format(areafeet));
                    areayd.setText("" + df.format(areayards));
                    gunta.setText("" + dfarea.format(guntas));
                    acre.setText("" + dfarea.format(acres));
                    // Converts acres to hectares at 0.404686 ha per acre. For example, 1000 m²
                    // gives 0.247105 acre, which shows as 0.1 hectare under the four-decimal
                    // format.
                    hectare.setText("" + dfarea.format(acres * 0.404686));


                }
                if (type.equals("line")) {


                    // One MarkerOptions is reused for every vertex. Each addMarker call makes its
                    // own marker at the position set just before it.
                    MarkerOptions options = new MarkerOptions();

                    PolylineOptions polylineOptions = new PolylineOptions();

                    for (int i = 0; i < latLngArrayList.size(); i++) {
                        vertex = latLngArrayList.get(i);

                        options.position(vertex);
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.dotblue));
                        mMap.addMarker(options);

                        polylineOptions.add(latLngArrayList.get(i));
                    }
                    polylineOptions.color(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));

                    polylineOptions.width(7);

                    mMap.addPolyline(polylineOptions);
                    df = new DecimalFormat("#.##");

                    dfarea = new DecimalFormat("#.####");


                    // Sums the spherical distance of each segment in list order; a single point
                    // gives 0. Tracing 1500 m through the lines below gives 4921.26 ft, 1640.43 yd
                    // and 1.5 km.
                    double distanceMeter = Math.round(SphericalUtil.computeLength(latLngArrayList) * 100) / 100.0;

                    double distanceMeterYard = distanceMeter * 1.09362;


                    distmeter.setText("" + df.format(distanceMeter));
                    distfeet.setText("" + df.format(distanceMeter * 3.28084));

                    distyard.setText("" + df.format(distanceMeterYard));
                    distkm.setText("" + dfarea.format(distanceMeter * .001));


                }

            }
        });

        // Only a clicked marker turns red and becomes draggable. Its position is kept on it so drag
        // start can find the matching vertex.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                clickedPosition = marker.getPosition();
                // The tag keeps the click-time position because the marker's own position changes
                // as it is dragged; drag start matches the vertex against this tag.
                marker.setTag(clickedPosition);

                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.dotred));
                marker.setDraggable(true);


                // Returning true consumes the click, so the map does not run its default marker
                // behaviour such as moving the camera or opening an info window.
                return true;
            }
        });


        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {


            @Override
            public void onMarkerDragStart(Marker marker) {
                // The vertex is matched by exact coordinates against the position the dragged marker
                // had when clicked. It is removed for the drag and its index kept in pos.
                for (int i = 0; i < latLngArrayList.size(); i++) {
                    vertex = latLngArrayList.get(i);
                    // Only markers that were clicked first are draggable, so a tag is always set
                    // here. Matching uses exact LatLng equality with the stored vertex.
                    if (vertex.equals(marker.getTag())) {

                        pos = i;

                        latLngArrayList.remove(i);
                    }
                }


            }

            @Override
            public void onMarkerDrag(Marker marker) {


            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The position where the marker was released. It goes back into the list at pos,
                // so the vertex keeps its place in the outline.
                droppedPosition = marker.getPosition();

                // Clearing removes the red dragged marker too, and every vertex is redrawn in
                // blue, so each one has to be clicked again before it can be moved.
                mMap.clear();

                latLngArrayList.add(pos, droppedPosition);

                if (type.equals("poly")) {


                    PolygonOptions polygonOptions = new PolygonOptions();

                    for (int i = 0; i < latLngArrayList.size(); i++) {
                        polygonOptions.add(latLngArrayList.get(i));
                        vertex = latLngArrayList.get(i);
                        MarkerOptions options = new MarkerOptions();
                        options.position(vertex);
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.dotblue));
                        mMap.addMarker(options);

                    }
                    Polygon polygon = mMap.addPolygon(polygonOptions);
                    polygon.setFillColor(Color.parseColor("#8060B7E9"));
                    polygon.setStrokeColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
                    df = new DecimalFormat("#.##");

                    // After a drag, gunta, acre and hectare show up to six decimals, against four
                    // when a point is added.
                    dfarea = new DecimalFormat("#.######");

                    areaMeter = Math.round(SphericalUtil.computeArea(latLngArrayList) * 100) / 100.0;
                    Areasq.setText("" + df.format(SphericalUtil.computeArea(latLngArrayList)));

                    double areafeet = areaMeter * 10.76;
                    double areayards = areaMeter * 1.19599;
                    double acres = areaMeter * 0.000247105;
                    double guntas = areaMeter * 0.00988422;


                    Areaft.setText("" + df.format(areafeet));
                    areayd.setText("" + df.format(areayards));
                    gunta.setText("" + dfarea.format(guntas));
                    acre.setText("" + dfarea.format(acres));
                    hectare.setText("" + dfarea.format(acres * 0.404686));


                }
                if (type.equals("line")) {


                    MarkerOptions options = new MarkerOptions();

                    PolylineOptions polylineOptions = new PolylineOptions();

                    for (int i = 0; i < latLngArrayList.size(); i++) {
                        vertex = latLngArrayList.get(i);

                        options.position(vertex);
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.dotblue));
                        mMap.addMarker(options);

                        polylineOptions.add(latLngArrayList.get(i));
                    }
                    polylineOptions.color(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));

                    polylineOptions.width(7);

                    mMap.addPolyline(polylineOptions);
                    df = new DecimalFormat("#.##");

                    dfarea = new DecimalFormat("#.####");


                    // Same rounding and unit factors as in the add handler, so a dragged line's
                    // readouts follow the same rules as one built point by point.
                    double distanceMeter = Math.round(SphericalUtil.computeLength(latLngArrayList) * 100) / 100.0;


                    distmeter.setText("" + df.format(distanceMeter));
                    distfeet.setText("" + df.format(distanceMeter * 3.28084));

                    distyard.setText("" + df.format(distanceMeter * 1.09362));

                    distkm.setText("" + dfarea.format(distanceMeter * .001));


                }


            }
        });

        // Starts over in the current mode: the vertex list, the overlays and every readout are
        // cleared, and type is left as it is.
        newpoly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                latLngArrayList.clear();
                Areasq.setText("");
                Areaft.setText("");
                areayd.setText("");
                mMap.clear();
                gunta.setText("");
                acre.setText("");
                hectare.setText("");
                distmeter.setText("");
                distfeet.setText("");
                distyard.setText("");
                distkm.setText("");
            }
        });

    }


    /**
     * onMapReady returns early while location permission is missing, so it runs again once the
     * user answers the request made in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mMap != null) {
            onMapReady(mMap);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        double mLatitude = location.getLatitude();
        double mLongitude = location.getLongitude();
        // Saved as latLng but not used as a vertex; only the camera target from the camera
        // listener becomes a point.
        latLng = new LatLng(mLatitude, mLongitude);

        // Zoom 18 is close enough to place vertices on single plots on the hybrid imagery.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 18);

        mMap.animateCamera(update);

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }



    @Override
    public void onProviderDisabled(String provider) {

    }
}
