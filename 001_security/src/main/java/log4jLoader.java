import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class log4jLoader {

    private static final Logger logger = Logger.getLogger("MXCSP");

    static {
        // without a log4j configuration of the host, log to the console
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
        }
    }

    /**
     * Every message goes at info level to the logger named MXCSP.
     */
    public void info(String message) {
        logger.info(message);
    }
}
