/*
 * Runs real Robocode battles of Nekolth against a sample robot or itself, then checks numbers
 * gathered by this listener. fight registers this object with the engine, so the callbacks fill
 * the counters and results before the assertions run. JUnit makes a new instance for each test, so
 * the counters start at zero.
 */
package ers.nano.nekolh;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;
import robocode.BattleResults;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;

/** Each job of Nekolth, seen in real battles fought by Robocode's engine. */
public class NekolthTest extends BattleAdaptor {
  static final String NEKOLTH = "ers.nano.nekolh.Nekolth*";
  BattleResults[] results;
  int shots, hits, wallHits, wallReversals, otherReversals;
  double[] lastVelocity;
  boolean[] hitWall;

  void fight(int rounds, String enemy) {
    RobocodeEngine engine = new RobocodeEngine(new File("target/test-classes"));
    engine.addBattleListener(this);
    engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
        engine.getLocalRepository(NEKOLTH + "," + enemy)), true);
    engine.close();
  }

  public void onBattleCompleted(BattleCompletedEvent e) {
    results = e.getSortedResults();
  }

  public void onRoundStarted(RoundStartedEvent e) {
    // Two slots, one per robot index in a two-robot battle, reset each round so a velocity from
    // the last round can't count as a reversal.
    lastVelocity = new double[2];
    hitWall = new boolean[2];
  }

  public void onTurnEnded(TurnEndedEvent e) {
    for (IBulletSnapshot b : e.getTurnSnapshot().getBullets()) {
      // Owner index 0 is Nekolth, listed first in fight; a bullet is counted only when inactive at
      // frame 0.
      if (b.getOwnerIndex() == 0 && b.getFrame() == 0 && !b.getState().isActive()) {
        shots++;
        hits += b.getState() == BulletState.HIT_VICTIM ? 1 : 0;
      }
    }
    for (IRobotSnapshot r : e.getTurnSnapshot().getRobots()) {
      int i = r.getRobotIndex();
      if (r.getState() == RobotState.HIT_WALL) {
        wallHits++;
        hitWall[i] = true;
      } else if (r.getVelocity() != 0) {
        // A negative product means the sign flipped, e.g. 8 then -2 gives -16; zero velocity is
        // skipped, so a stop in between doesn't hide the flip.
        if (r.getVelocity() * lastVelocity[i] < 0) {
          if (hitWall[i]) wallReversals++; else otherReversals++;
        }
        hitWall[i] = false;
        lastVelocity[i] = r.getVelocity();
      }
    }
  }

  @Test
  public void beatsWalls() {
    fight(5, "sample.Walls");
    assertEquals(NEKOLTH, results[0].getTeamLeaderName());
  }

  @Test
  public void gunHitsMovingEnemy() {
    fight(5, "sample.Walls");
    assertTrue(hits * 3 > shots);
  }

  @Test
  public void reversesOnWallsAndAtRandomOnceDiedTwice() {
    fight(6, NEKOLTH);
    assertTrue(wallReversals * 3 > wallHits);
    assertTrue(otherReversals > 20);
  }
}
