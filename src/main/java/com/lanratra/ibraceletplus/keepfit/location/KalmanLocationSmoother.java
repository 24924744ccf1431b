/*
 * Smooths a stream of location fixes with a Kalman filter. The first five fixes pass through
 * unchanged and only count toward warm-up; the fifth also seeds the filter. Each later fix runs
 * one predict and one correct step and comes back as a copy of the fix with filtered latitude and
 * longitude. Every fix, filtered or not, is kept as the last raw location.
 */
package com.lanratra.ibraceletplus.keepfit.location;

import android.location.Location;
import android.util.Log;

import org.apache.commons.math3.filter.DefaultMeasurementModel;
import org.apache.commons.math3.filter.DefaultProcessModel;
import org.apache.commons.math3.filter.KalmanFilter;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

public class KalmanLocationSmoother {
    private String TAG = getClass().getSimpleName();
    /**
     * Number of fixes returned unfiltered, so the sixth call is the first that is smoothed.
     */
    private static final int INITIAL_SAMPLES = 5;
    /**
     * Stays null until the fifth call, so the filtered path below relies on the warm-up count
     * running first.
     */
    private KalmanFilter kalmanFilter;
    private Location lastRawLocation;
    private int initialCount = 0;

    /**
     * The state is [lat, lon, lat velocity, lon velocity], and each predict step adds 0.1 ×
     * velocity to position. Process noise 0.001 against measurement noise 10 makes the filter
     * follow its model far more than each reading. The state starts at the given fix with zero
     * velocity.
     */
    private void initFilter(Location initialLocation) {
        // 初始化卡尔曼滤波器
        RealMatrix A = MatrixUtils.createRealMatrix(
                new double[][]{
                        {1, 0, 0.1, 0},
                        {0, 1, 0, 0.1},
                        {0, 0, 1, 0},
                        {0, 0, 0, 1}
                }
        );
        RealMatrix Q = MatrixUtils.createRealIdentityMatrix(4).scalarMultiply(0.001);
        RealMatrix H = MatrixUtils.createRealMatrix(
                new double[][]{
                        {1, 0, 0, 0},
                        {0, 1, 0, 0}
                }
        );
        RealMatrix R = MatrixUtils.createRealIdentityMatrix(2).scalarMultiply(10);
        RealVector initialState = MatrixUtils.createRealVector(new double[]{initialLocation.getLatitude(), initialLocation.getLongitude(), 0, 0});
        RealMatrix initialErrorCov = MatrixUtils.createRealIdentityMatrix(4);

        // A null control matrix means the model has no control input, so predict applies only the
        // transition matrix and noise.
        DefaultProcessModel pm = new DefaultProcessModel(A, null, Q, initialState, initialErrorCov);
        DefaultMeasurementModel mm = new DefaultMeasurementModel(H, R);
        kalmanFilter = new KalmanFilter(pm, mm);
    }

    public Location smoothLocation(Location newLocation) {
        // Stored before the warm-up check, so warm-up fixes are recorded too.
        lastRawLocation = newLocation;
        // 如果是初始化样本（前几个位置点），直接返回该位置点，并统计样本数量
        if (initialCount < INITIAL_SAMPLES) {
            // The count stops at five, as this branch is never entered again after that, so it
            // cannot overflow.
            initialCount++;
            // The filter starts from the last warm-up fix.
            if (initialCount == INITIAL_SAMPLES) {
                initFilter(newLocation);
            }
            // The raw coordinates are logged twice because during warm-up the returned location is
            // the input itself.
            Log.d(TAG, String.format("initial count [%d], newLocation location(%f,%f) -> filter location(%f,%f)",
                    initialCount, newLocation.getLatitude(), newLocation.getLongitude(), newLocation.getLatitude(), newLocation.getLongitude()));
            return newLocation;
        }
        // 卡尔曼滤波器进行平滑处理
        kalmanFilter.predict();
        double[] measurement = new double[]{newLocation.getLatitude(), newLocation.getLongitude()};
        // Correct blends the prediction with the new latitude and longitude, weighting each by its
        // covariance against the measurement noise.
        kalmanFilter.correct(measurement);
        double[] smoothedState = kalmanFilter.getStateEstimation();

        // The copy keeps the time, accuracy and other fields of the new fix; only latitude and
        // longitude are replaced below.
        Location smoothedLocation = new Location(newLocation);
        smoothedLocation.setLatitude(smoothedState[0]);
        smoothedLocation.setLongitude(smoothedState[1]);

        Log.d(TAG, String.format("newLocation location(%f,%f) -> smoothed location(%f,%f)",
                newLocation.getLatitude(), newLocation.getLongitude(), smoothedLocation.getLatitude(), smoothedLocation.getLongitude()));

        return smoothedLocation;
    }

    public Location getLastRawLocation(){
        return  this.lastRawLocation;
    }
}
