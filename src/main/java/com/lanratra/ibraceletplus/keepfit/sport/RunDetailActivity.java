/*
 * Shows one recorded workout. initData loads the run's track samples for the intent's "runid".
 * initView then builds an osmdroid map from two Tianditu tile layers, fills the summary views from
 * intent extras, and one second later draws the track with start and end markers. Because that
 * delayed task reads alRhi, onCreate must call initData before initView. The share button joins a
 * screenshot with a map image, saves it as a JPEG and passes it to OnekeyShare.
 */
package com.lanratra.ibraceletplus.keepfit.sport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.android.gms.maps.GoogleMap;
import com.lanratra.ibraceletplus.keepfit.BaseActivity;
import com.lanratra.ibraceletplus.keepfit.R;
import com.lanratra.ibraceletplus.keepfit.bean.RunHistoryItem;
import com.lanratra.ibraceletplus.keepfit.util.ImageUtil;
import com.lanratra.ibraceletplus.keepfit.util.SysUtil;
import com.lanratra.ibraceletplus.keepfit.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * 运动详情
 *
 */
public class RunDetailActivity extends BaseActivity {

	private final String TAG = this.getClass().getSimpleName();

	@BindView(R.id.tvCalor)
	TextView tvCalor;
	@BindView(R.id.tvDistance)
	TextView tvDistance;
	@BindView(R.id.tvTime)
	TextView tvTime;
	@BindView(R.id.tvPace)
	TextView tvPace;
	@BindView(R.id.tvUnit)
	TextView tvUnit;
	@BindView(R.id.llCalorie)
	LinearLayout llCalorie;
	@BindView(R.id.llHeartrate)
	LinearLayout llHeartrate;
	@BindView(R.id.tvHeartrate)
	TextView tvHeartrate;
	@BindView(R.id.tvHeartrateDesc)
	TextView tvHeartrateDesc;
	@BindView(R.id.llStep)
	LinearLayout llStep;
	@BindView(R.id.tvStep)
	TextView tvStep;
	@BindView(R.id.tvSportName)
	TextView tvSportName;

	/**
	 * Track samples in recorded order: index 0 becomes the start marker and the last index the end
	 * marker. It starts as an empty list so it is non-null before initData replaces it.
	 */
	private ArrayList<RunHistoryItem> alRhi = new ArrayList<>();

	private List<GeoPoint> trackPoints;
	/**
	 * Added to the map empty in initView and given its points only when the delayed track task
	 * runs.
	 */
	private Polyline polyline;

	/**
	 * When non-null, OnClickivShare takes this map's snapshot; otherwise it draws mapView into a
	 * bitmap.
	 */
	private GoogleMap googleMap = null;

	// 添加轨迹起点
	private Marker startMarker;
	// 添加轨迹终点
	private Marker endMarker;

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_run_detail);
		ButterKnife.bind(this);
		// Order matters, because initView's delayed task iterates the list that initData fills.
		initData();
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initData() {

		// The "runid" extra is the key for the run-history query.
		String runid = getIntent().getStringExtra("runid");

		alRhi = iBraceletplusHelper.queryRunHistory(runid);
	}

	@OnClick(R.id.ivBack)
	void OnClickivBack() { finish(); }

	private void initView() {
		//base
		Configuration.getInstance().setUserAgentValue(getPackageName());
		// osmdroid's configuration is global, so the base path and tile cache, both in the app
		// cache directory, are set before any tile provider is created.
		Configuration.getInstance().setOsmdroidBasePath(getCacheDir());
		Configuration.getInstance().setOsmdroidTileCache(getCacheDir());
		// Keeps up to 1024 tiles in the in-memory tile cache.
		Configuration.getInstance().setCacheMapTileCount((short) 1024);

		mapView = findViewById(R.id.mapview);


		// Appended as the tk parameter to every tile URL built by both sources below.
		String tianDituKey = "YOUR_TIANDITU_KEY";
		//========vec图层======
		XYTileSource vecTileSource = new XYTileSource("Tianditu-Vec",
				1,
				18,
				256,
				".png",
				new String[]{
						"http://t0.tianditu.com/DataServer?T=vec_w"}) {
			@Override
			public String getTileURLString(long pMapTileIndex) {
				// Math.random()*7 lies in [0,7), so the cast gives a host t0 to t6. For example
				// 0.43*7 = 3.01 gives t3, which spreads requests across hosts; the URL is built
				// here rather than from the constructor's base URL array.
				String baseUrl = "http://t" + (int) (Math.random() * 7) + ".tianditu.com/DataServer?T=vec_w";
				// X, Y and zoom are unpacked from osmdroid's packed tile index. For example, tile
				// x=3, y=5 at zoom 4 gives "&X=3&Y=5&L=4". Both sources serve 256-pixel tiles for
				// zoom 1 to 18.
				return baseUrl + "&tk=" + tianDituKey + "&X=" + MapTileIndex.getX(pMapTileIndex) + "&Y=" + MapTileIndex.getY(pMapTileIndex) + "&L=" + MapTileIndex.getZoom(pMapTileIndex);
			}
		};
		MapTileProviderBasic vecProvider = new MapTileProviderBasic(getApplicationContext(), vecTileSource);
		TilesOverlay vecTilesOverlay = new TilesOverlay(vecProvider, this);
		// osmdroid draws overlays in list order, so the vector base layer is added before the
		// annotation layer that must sit on top of it.
		mapView.getOverlays().add(vecTilesOverlay);

		//========cva图层======
		XYTileSource cvaTileSource = new XYTileSource("Tianditu-Cva",
				1, 18, 256, ".png", new String[]{
				"http://t0.tianditu.com/DataServer?T=cva_w"}) {
			@Override
			public String getTileURLString(long pMapTileIndex) {
				String baseUrl = "http://t" + (int) (Math.random() * 7) + ".tianditu.com/DataServer?T=cva_w";
				return baseUrl + "&tk=" + tianDituKey + "&X=" + MapTileIndex.getX(pMapTileIndex) + "&Y=" + MapTileIndex.getY(pMapTileIndex) + "&L=" + MapTileIndex.getZoom(pMapTileIndex);
			}
		};
		MapTileProviderBasic cvaProvider = new MapTileProviderBasic(getApplicationContext(), cvaTileSource);
		TilesOverlay cvaTilesOverlay = new TilesOverlay(cvaProvider, this);
		mapView.getOverlays().add(cvaTilesOverlay);


		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		// 17.99 stays just under the tile sources' maximum zoom of 18.
		mapView.getController().setZoom(17.99f);

		trackPoints = new ArrayList<>();

		polyline = new Polyline();
		polyline.getOutlinePaint().setColor(Color.BLUE);
		// The polyline is added while still empty, so the delayed task only needs to set its
		// points.
		mapView.getOverlayManager().add(polyline);
		mapView.getOverlayManager().getTilesOverlay().setEnabled(true);

		// post defers these calls until the view has been laid out, so the controller works on a
		// sized map. The map is centred on a fixed point until the track arrives.
		mapView.post(()->{

			mapView.getController().setCenter(new GeoPoint(39.9,116.4));
			mapView.getController().animateTo(new GeoPoint(39.9,116.4));
			mapView.invalidate();
			mapView.getController().setZoom(17.99f);
			mapView.setFocusable(true);
			mapView.requestFocus();

		});

		// The task runs on the main thread after 1000 ms, so it can change overlays and the
		// controller directly.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				ArrayList<GeoPoint> listTrackPoints = new ArrayList<GeoPoint>();
				// With a single sample, i==0 and i==size-1 both hold, so the start and end markers
				// share one point. With no samples, no markers are added, the polyline gets an
				// empty list and the map stays at the fixed centre.
				for(int i = 0 ; i < alRhi.size() ; i++ )
				{

					GeoPoint trackPoint = new GeoPoint(alRhi.get(i).getLatitude(), alRhi.get(i).getLongitude());
					listTrackPoints.add(trackPoint);
					if (i == 0) {
						//添加轨迹起点
						startMarker = new Marker(mapView);
						startMarker.setIcon(getResources().getDrawable(R.mipmap.map_marker_start));
						// Anchor (0.5, 1) puts the icon's bottom centre on the point.
						startMarker.setAnchor(0.5f, 1);
						startMarker.setPosition(trackPoint);
						mapView.getOverlays().add(startMarker);
						// 移动地图中心到定位位置
						mapView.getController().animateTo(trackPoint);
					}
					if(i == alRhi.size() - 1 ){
						//添加轨迹终点
						endMarker = new Marker(mapView);
						endMarker.setIcon(getResources().getDrawable(R.mipmap.map_marker_end));
						endMarker.setAnchor(0.5f, 1);
						endMarker.setPosition( trackPoint );
						mapView.getOverlays().add(endMarker);
						// This runs after the start-point animateTo, so the map ends up centred on
						// the last sample.
						mapView.getController().setCenter(trackPoint);

						// 移动地图中心到定位位置
						mapView.getController().animateTo(trackPoint);
						mapView.invalidate();
						mapView.getController().setZoom(17.99f);
						mapView.setFocusable(true);
						mapView.requestFocus();
					}
				}
				// The points are set once after the loop, so the line is rebuilt a single time.
				polyline.setPoints(listTrackPoints);
				mapView.getController().setZoom(17.99f);
				mapView.invalidate();
			}
		}, 1000);
		// The summary fields arrive as preformatted strings from the calling screen.
		tvDistance.setText(getIntent().getStringExtra("tvDistance"));
		tvCalor.setText(getIntent().getStringExtra("tvCalor"));
		tvTime.setText(getIntent().getStringExtra("tvTime"));
		tvPace.setText(getIntent().getStringExtra("tvPace"));
		tvUnit.setText(getIntent().getStringExtra("tvUnit"));
		tvSportName.setText(getIntent().getStringExtra("tvSportType"));
		// Only hasheart == 1 shows the heart-rate panel; a missing extra defaults to 0 and shows
		// calories.
		int hasheart = getIntent().getIntExtra("hasheart", 0);
		boolean bshowstep = getIntent().getBooleanExtra("bShowStep", false);

		if (hasheart == 1) {//hasheart    
			int heartrateavg = getIntent().getIntExtra("heartrateavg", 0);
			int heartratemax = getIntent().getIntExtra("heartratemax", 0);
			// For example, an average of 120 and a maximum of 165 display as "120/165".
			tvHeartrate.setText(heartrateavg + "/" + heartratemax);
			final String heartrateavgDesc = getResources().getString(R.string.heartrate_avg);
			final String heartratemaxDesc = getResources().getString(R.string.heartrate_max);
			tvHeartrateDesc.setText(heartrateavgDesc + "/" + heartratemaxDesc);
			llCalorie.setVisibility(View.GONE);
			llHeartrate.setVisibility(View.VISIBLE);
			int iType = getIntent().getIntExtra("ivType", 0);
			// Steps appear only when bShowStep is true and ivType is 0, 1 or 8. A missing ivType
			// defaults to 0 and qualifies.
			if (bshowstep && (iType == 1 || iType == 0 || iType == 8)) {

				tvStep.setText(getIntent().getStringExtra("tvStep"));
				llStep.setVisibility(View.VISIBLE);
			} else {
				llStep.setVisibility(View.GONE);
			}

		} else {
			tvCalor.setText(getIntent().getStringExtra("tvCalor"));
			// Without heart-rate data, only the calorie panel is visible and the step panel stays
			// hidden.
			llCalorie.setVisibility(View.VISIBLE);
			llHeartrate.setVisibility(View.GONE);
			llStep.setVisibility(View.GONE);
		}



	}

	/**
	 * Shares the screen with the map over it: googleMap's snapshot when it is set, otherwise a
	 * drawing of the osmdroid mapView.
	 */
	@OnClick(R.id.ivShare)
	void OnClickivShare() {

		GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(Bitmap mapBitmap) {
					// The full-screen capture and the map bitmap are merged, with 48dp converted
					// to pixels passed as the third argument.
					Bitmap screenBitmap = ImageUtil.takeScreenShot(RunDetailActivity.this);
					Bitmap shareBitmap = ImageUtil.combineBitmap(screenBitmap, mapBitmap, ViewUtil.dp2px(RunDetailActivity.this, 48));

					// A millisecond timestamp in the file name gives each share its own file in
					// the created directory.
					String strPath = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/imgs") + "/" + System.currentTimeMillis() + "share.jpg";
					ImageUtil.saveBitmap(shareBitmap, strPath);

					OnekeyShare oks = new OnekeyShare();
					//关闭sso
					oks.disableSSOWhenAuthorize();
					// text是分享文本，所有平台都需要这个字段
					oks.setText("");
					// Only the saved image path is shared; the text is empty.
					oks.setImagePath(strPath);

					// 启动分享
					oks.show(RunDetailActivity.this);
				}
			};
		if (googleMap != null) {
			googleMap.snapshot(callback);
		} else {
			// Uses the map view's current size. The view must already be laid out, because
			// createBitmap rejects a width or height of zero.
			Bitmap mapBitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
			mapView.draw(new Canvas(mapBitmap));
			// Called directly, so this path runs synchronously on the click's thread.
			callback.onSnapshotReady(mapBitmap);
		}
	}

	private void initGoogleMap() {

		if (alRhi.size() > 0) {

			double latitude = alRhi.get(0).getLatitude();
			double longitude = alRhi.get(0).getLongitude();

		}
	}
}
