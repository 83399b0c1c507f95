/*
 * Checks that RrdDatalogging writes a value into an rrd file named after its key, and that it
 * drops a second sample for that key within the same second.
 */
package de.eq3.lib.datalogging.rrd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.rrd4j.core.RrdDb;

class RrdDataloggingTest {

    @Test
    void storesValueAndSkipsSecondSampleInSameSecond(@TempDir Path dir) throws Exception {
        RrdDatalogging logging = new RrdDatalogging(dir.toString());
        // Sleeps until the next whole second so that both stores fall within one second; 12.5 must
        // remain the last value.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        logging.storeValue("MT0000001:1.POWER", 12.5);
        logging.storeValue("MT0000001:1.POWER", 99.0);
        try (RrdDb db = RrdDb.of(dir.resolve("MT0000001:1.POWER.rrd").toString())) {
            assertEquals(12.5, db.getLastDatasourceValue("value"));
        }
    }
}
