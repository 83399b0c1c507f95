/*
 * Stores each datapoint's values through rrd4j in its own file, named after the datapoint, in one
 * directory. A file is created on first use with a 60 s step, one gauge source and one average
 * archive. storeValue opens and closes the file on every call. Because it is synchronized, one
 * instance never writes two samples at once.
 */
package de.eq3.lib.datalogging.rrd;

import de.eq3.lib.util.Eq3Logger;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.rrd4j.ConsolFun;
import org.rrd4j.DsType;
import org.rrd4j.core.RrdDb;
import org.rrd4j.core.RrdDef;
import org.rrd4j.core.Util;

/**
 * One rrd file a datapoint (one minute steps, a day of averages) in the database folder.
 */
public class RrdDatalogging {

    private static final Eq3Logger log = new Eq3Logger(RrdDatalogging.class);

    private final Path dir;

    public RrdDatalogging(String dir) {
        this.dir = Path.of(dir);
        try {
            // The directory is created up front. An IOException turns into an
            // UncheckedIOException, so construction fails.
            Files.createDirectories(this.dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stores the value with the current time; a second sample in the same second is skipped. */
    public synchronized void storeValue(String datapoint, double value) {
        // The datapoint name becomes the file name as it is; for example, "X.LEVEL" gives
        // "X.LEVEL.rrd".
        Path file = dir.resolve(datapoint + ".rrd");
        // Util.getTime returns the current time in whole seconds, so two calls within the same
        // second get the same timestamp.
        long time = Util.getTime();
        try (RrdDb db = Files.exists(file) ? RrdDb.of(file.toString()) : RrdDb.of(define(file))) {
            // An rrd update must be strictly later than the last one. A timestamp equal to or
            // earlier than the last update is therefore dropped rather than failing the update.
            if (db.getLastUpdateTime() >= time) {
                log.debug("Skipped {} = {}: already a sample at {}", datapoint, value, time);
                return;
            }
            // Index 0 is the only datasource, the one named "value" in define.
            db.createSample(time).setValue(0, value).update();
        } catch (IOException e) {
            log.info("Could not store {} = {}: {}", datapoint, value, e.getMessage());
        }
    }

    private static RrdDef define(Path file) {
        RrdDef def = new RrdDef(file.toString(), 60);
        // Heartbeat of 600 s: a gap longer than 10 minutes between samples makes the interval
        // unknown. NaN min and max set no bounds on the value.
        def.addDatasource("value", DsType.GAUGE, 600, Double.NaN, Double.NaN);
        // Each row averages 1 step and is kept only if at least half of it is known. 1440 rows ×
        // 60 s covers 24 hours.
        def.addArchive(ConsolFun.AVERAGE, 0.5, 1, 1440);
        return def;
    }
}
