/*
 * Robolectric tests of MapsActivity, which turns map points into a polygon with its area or a
 * polyline with its length, each shown in several units. Every test calls open first, which sets
 * permissions and location providers, builds the activity and waits for the stub map. add then
 * pans the camera to each point and taps the add button, which the tests expect to add the
 * camera's target. The assert helpers recompute the expected fields from the same unit factors and
 * from spherical geometry. The points are chosen so that the answers are exact fractions of the
 * sphere.
 */
package com.selravex.jsr.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /** The earth's radius in metres that android-maps-utils' SphericalUtil works with. */
    private static final double RADIUS = 6371009;
    /**
     * ORIGIN, EAST_90 and POLE bound an eighth of the sphere, 4πR²/8 = πR²/2 ≈ 6.3758e13 m².
     * ORIGIN to EAST_90 along the equator is a quarter of a great circle, πR/2 ≈ 10,007,558 m.
     */
    private static final LatLng ORIGIN = new LatLng(0, 0), EAST_45 = new LatLng(0, 45),
            EAST_90 = new LatLng(0, 90), POLE = new LatLng(90, 0);

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Both are set by open; map is the same stub object the activity itself was handed.
     */
    private MapsActivity activity;
    private GoogleMap map;

    private void open(boolean permission, boolean gps, boolean network) {
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Set before the build, so the activity's startup sees the chosen providers.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        activity = Robolectric.buildActivity(MapsActivity.class).create().start().resume().get();
        // Runs the main thread until the map reaches the test too: onMapReady has run, and the camera
        // moves it started have not yet ended.
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        while (map == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Pans the map to each point and taps add. */
    private void add(LatLng... points) {
        for (LatLng point : points) {
            // The stub applies camera moves in a posted task, so idle runs the move and the camera
            // listener before the tap.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 18));
            shadowOf(Looper.getMainLooper()).idle();
            click(R.id.clickobj);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** A field shown with the given number of decimals, in a dot or comma locale. */
    private void assertField(int id, double expected, int decimals) {
        String text = ((TextView) activity.findViewById(id)).getText().toString();
        // The tolerance is half a unit in the last shown decimal plus a relative 1e-12 for
        // doubles. Two decimals give 0.005, and an expected 6.3758e13 m² adds about 64. Commas
        // become dots so that a German locale's text still parses.
        assertEquals(expected, Double.parseDouble(text.replace(',', '.')), 0.5 * Math.pow(10, -decimals) + Math.abs(expected) * 1e-12);
    }

    /** The active mode's image and result rows show, with the other mode's image to switch to. */
    private void assertLineMode(boolean line) {
        // Line mode shows the polyline view, the polyno image and the distance rows, and hides
        // their three polygon counterparts; polygon mode is the reverse.
        for (int id : new int[]{R.id.polyline, R.id.polyno, R.id.distancelayout}) {
            assertEquals(line ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.poly, R.id.polylineno, R.id.arealayout}) {
            assertEquals(line ? View.GONE : View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    private void assertCleared() {
        assertTrue(map.getMarkers().isEmpty() && map.getPolygons().isEmpty() && map.getPolylines().isEmpty());
        // Every area and distance field must be empty text, not zero.
        for (int id : new int[]{R.id.areasq, R.id.areaft, R.id.areayd, R.id.gunta, R.id.acre, R.id.hector,
                R.id.materdist, R.id.feetsdist, R.id.yarddist, R.id.kilometersdist}) {
            assertEquals("", ((TextView) activity.findViewById(id)).getText().toString());
        }
    }

    /** The six area fields, from the m² rounded to two decimals, by the code's own factors. */
    private void assertArea(double squareMetres) {
        // Rounded first because the other units are expected from the two-decimal m² value. For
        // example, 1234.5678 m² shows as 1234.57, which gives 13283.97 ft² at ×10.76.
        double shown = Math.round(squareMetres * 100) / 100.0;
        assertField(R.id.areasq, shown, 2);
        assertField(R.id.areaft, shown * 10.76, 2);
        assertField(R.id.areayd, shown * 1.19599, 2);
        assertField(R.id.gunta, shown * 0.00988422, 4);
        assertField(R.id.acre, shown * 0.000247105, 4);
        // Hectares are expected from the acre figure times 0.404686, not from m² directly.
        assertField(R.id.hector, shown * 0.000247105 * 0.404686, 4);
    }

    private void assertLength(double metres) {
        double shown = Math.round(metres * 100) / 100.0;
        assertField(R.id.materdist, shown, 2);
        assertField(R.id.feetsdist, shown * 3.28084, 2);
        assertField(R.id.yarddist, shown * 1.09362, 2);
        // Kilometres keep four decimals, so πR/2 ≈ 10,007,558 m shows as about 10,007.558 km.
        assertField(R.id.kilometersdist, shown * 0.001, 4);
    }

    @Test
    public void withoutPermissionTheMapIsHybridAndNothingIsBoundUntilItIsGranted() {
        // No permission yet, and both providers on.
        open(false, true, true);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)));
        // Taps before the grant must add no markers.
        add(ORIGIN, EAST_90, POLE);
        assertFalse(map.isMyLocationEnabled());
        assertTrue(map.getMarkers().isEmpty());

        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).grantPermissions(asked);
        // The result is delivered by hand, as Android would after the prompt. From then on, the
        // test expects my-location on and taps to add markers.
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        add(ORIGIN);
        assertTrue(map.isMyLocationEnabled());
        assertEquals(ORIGIN, map.getMarkers().get(0).getPosition());
    }

    @Test
    public void centresOnLastGpsFixAndACameraMoveStopsUpdates() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        // The last known GPS fix, which the activity is expected to centre on.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        open(true, true, true);
        assertTrue(map.isMyLocationEnabled());
        // This is the best enabled provider for an empty Criteria. The activity itself must be its
        // only listener, at 3000 ms and 0 m.
        String best = locationManager.getBestProvider(new Criteria(), true);
        assertEquals(Arrays.asList(activity), shadowOf(locationManager).getLocationUpdateListeners(best));
        assertEquals(3000, shadowOf(locationManager).getLegacyLocationRequests(best).get(0).getIntervalMillis());
        assertEquals(0, shadowOf(locationManager).getLegacyLocationRequests(best).get(0).getMinUpdateDistanceMeters(), 0);

        // Runs the camera move the activity started. Its end must leave the camera at the fix at
        // zoom 18 and remove the location listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(12.5, 77.25), map.getCameraPosition().target);
        assertEquals(18, map.getCameraPosition().zoom, 0);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        add(EAST_45);
        assertEquals(EAST_45, map.getMarkers().get(0).getPosition());
    }

    @Test
    public void aProviderOffShowsADialogWhoseOkOpensLocationSettings() {
        // The network provider is off, so the dialog shows.
        open(true, true, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location Services Not Active", shadowOf(dialog).getTitle().toString());
        assertEquals("Please enable Location Services and GPS", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // OK must open location settings and finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    /** The octant between the equator, the meridians 0° and 90° and the pole is an eighth of the sphere. */
    @Test
    public void polygonModeDrawsEachPointAndTheAreaOnceThereAreThree() {
        open(true, true, true);
        add(ORIGIN, EAST_90);
        // With only two points, the area field must read 0.
        assertEquals("0", ((TextView) activity.findViewById(R.id.areasq)).getText().toString());
        add(POLE);
        assertEquals(3, map.getMarkers().size());
        for (Marker marker : map.getMarkers()) {
            assertEquals(R.drawable.dotblue, marker.getIcon().getResourceId());
        }
        assertEquals(POLE, map.getMarkers().get(2).getPosition());
        assertEquals(Arrays.asList(ORIGIN, EAST_90, POLE), map.getPolygons().get(0).getPoints());
        // The fill is #60B7E9 at alpha 0x80, about half opaque.
        assertEquals(Color.parseColor("#8060B7E9"), map.getPolygons().get(0).getFillColor());
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimaryDark), map.getPolygons().get(0).getStrokeColor());
        assertArea(Math.PI * RADIUS * RADIUS / 2);
    }

    /** Where the decimal separator is a comma, both shapes are still measured. */
    @Test
    @Config(qualifiers = "de")
    public void aCommaLocaleMeasuresBothShapes() {
        open(true, true, true);
        add(ORIGIN, EAST_90, POLE);
        assertArea(Math.PI * RADIUS * RADIUS / 2);
        // Switching to line mode clears the polygon, so the line starts afresh.
        click(R.id.polylineno);
        add(ORIGIN, EAST_90);
        // Only ORIGIN to EAST_90 counts here: a quarter of a great circle.
        assertLength(Math.PI * RADIUS / 2);
    }

    @Test
    public void lineModeSwapsTheViewsClearsAndMeasuresTheLine() {
        open(true, true, true);
        add(ORIGIN, EAST_90, POLE);
        click(R.id.polylineno);
        assertLineMode(true);
        assertCleared();

        // Along the equator, the two 45° legs also total πR/2.
        add(ORIGIN, EAST_45, EAST_90);
        assertEquals(3, map.getMarkers().size());
        assertEquals(EAST_45, map.getMarkers().get(1).getPosition());
        assertEquals(Arrays.asList(ORIGIN, EAST_45, EAST_90), map.getPolylines().get(0).getPoints());
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimaryDark), map.getPolylines().get(0).getColor());
        assertEquals(7, map.getPolylines().get(0).getWidth(), 0);
        assertLength(Math.PI * RADIUS / 2);
    }

    @Test
    public void polygonModeSwapsBackAndClears() {
        open(true, true, true);
        click(R.id.polylineno);
        add(ORIGIN, EAST_90);
        click(R.id.polyno);
        assertLineMode(false);
        assertCleared();
        add(ORIGIN, EAST_90, POLE);
        assertEquals(1, map.getPolygons().size());
    }

    /** A dragged vertex keeps its place in the order, in either mode, though another marker was tapped last. */
    @Test
    public void aTappedMarkerTurnsRedAndDraggingItMovesThatVertex() {
        open(true, true, true);
        add(ORIGIN, EAST_45, POLE);
        Marker marker = map.getMarkers().get(1);
        // A tap must turn the marker red and make it draggable.
        map.tap(marker);
        assertEquals(R.drawable.dotred, marker.getIcon().getResourceId());
        assertTrue(marker.isDraggable());
        // Another marker is tapped in between, yet the drag must still move vertex 1.
        map.tap(map.getMarkers().get(2));
        map.drag(marker, EAST_90);
        assertEquals(Arrays.asList(ORIGIN, EAST_90, POLE), map.getPolygons().get(0).getPoints());
        // After the drag, the moved marker is blue again.
        assertEquals(R.drawable.dotblue, map.getMarkers().get(1).getIcon().getResourceId());
        // The moved polygon is the octant again.
        assertArea(Math.PI * RADIUS * RADIUS / 2);

        click(R.id.polylineno);
        LatLng east120 = new LatLng(0, 120);
        add(ORIGIN, EAST_45, EAST_90);
        marker = map.getMarkers().get(1);
        map.tap(marker);
        map.drag(marker, east120);
        assertEquals(Arrays.asList(ORIGIN, east120, EAST_90), map.getPolylines().get(0).getPoints());
        // 120° out to (0,120) plus 30° back to EAST_90 along the equator gives R × 150° in radians
        // ≈ 16,679,263 m.
        assertLength(RADIUS * Math.toRadians(120 + 30));
    }

    @Test
    public void newClearsEverythingAndKeepsTheMode() {
        open(true, true, true);
        click(R.id.polylineno);
        add(ORIGIN, EAST_90);
        // The new button must clear shapes and fields but stay in line mode.
        click(R.id.newtext);
        assertCleared();
        assertLineMode(true);
        add(EAST_45, EAST_90);
        // The next line holds only the points added after the clear.
        assertEquals(Arrays.asList(EAST_45, EAST_90), map.getPolylines().get(0).getPoints());
    }
}
