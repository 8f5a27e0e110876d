/*
 * Drives a tank that, on each scan, steers roughly across the enemy's bearing, aims ahead using an
 * enemy speed learned per speed-transition state, and moves an unbounded distance whose sign flips
 * at walls or at random. The learned speeds and the death count are static, so they carry across
 * rounds.
 */
package ers.nano.nekolh;

import robocode.AdvancedRobot;
import robocode.DeathEvent;
import robocode.HitWallEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Nano robot aiming with averaged enemy velocities per velocity-transition
 * state and moving with randomized, wall-reversing distances.
 */
public class Nekolth extends AdvancedRobot {
  private static final int BULLET_POWER = 2;
  private static final int BULLET_VELOCITY = 14;
  private static final int ANTIRAM_FACTOR = 103;
  private static final double V_COEFF = 1.2;
  private static final int BIT_SHIFT = 4;
  private static final int V_OFFSET = 6;
  private static final int STATES = 16 * 16;

  private static double[] stateStore = new double[STATES];
  private static int aveTick = 0, prevState, fireStateIndex;

  private static final double DODGE_FACTOR = 0.13;
  private static final int MOVEMENT_FACTOR = 3000;

  private static double moveDistance;
  private static int deathCount;

  public void run() {
    setAdjustGunForRobotTurn(true);
    moveDistance = Double.POSITIVE_INFINITY;
    setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
  }

  public void onScannedRobot(ScannedRobotEvent e) {
    double angleToEnemy = e.getBearingRadians();

    double forward = angleToEnemy + (180 - e.getDistance()) * (getVelocity() / MOVEMENT_FACTOR);

    setTurnRightRadians(Math.cos(forward));

    double latestEnemyVelocity = e.getVelocity();

    // This keeps a running mean for the state recorded at the last shot. Because a shot resets
    // aveTick to 0, the first scan afterwards divides by 1 and replaces the entry outright.
    stateStore[fireStateIndex] += (latestEnemyVelocity - stateStore[fireStateIndex]) / ++aveTick;

    // State combines the previous velocity bucket (high bits) with the new one (low bits)
    int currentState = ((prevState << BIT_SHIFT) + (prevState = (V_OFFSET + (int)(latestEnemyVelocity / V_COEFF))));

    double absBearing = angleToEnemy + getHeadingRadians();

    setTurnGunRightRadians(
        Utils.normalRelativeAngle(
            absBearing - getGunHeadingRadians()
                + (stateStore[currentState] * Math.sin(e.getHeadingRadians() - absBearing)) / BULLET_VELOCITY
        )
    );

    // Power rises up close: at distance 50, 103/50 truncates to 2, so power 4 is requested. A null
    // return means no shot was fired.
    if (setFireBullet(BULLET_POWER + (int) (ANTIRAM_FACTOR / e.getDistance())) != null) {
      fireStateIndex = currentState;
      aveTick = 0;
    }

    // 2/(1+deathCount) is integer division, giving 2, then 1, then 0. From two deaths on, dodge is
    // negative whenever the random value is below 0.13, which reverses direction.
    double dodge = Math.random() - DODGE_FACTOR + 2 / (1 + deathCount) * ANTIRAM_FACTOR;
    setAhead(moveDistance *= dodge);

    // Turning left by the remaining amount reverses the radar's pending turn on every scan.
    setTurnRadarLeft(getRadarTurnRemaining());
  }

  public void onHitWall(HitWallEvent e) {
    moveDistance = -moveDistance;
  }

  public void onDeath(DeathEvent e) {
    deathCount++;
  }
}
