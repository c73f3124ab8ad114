package layaair.game.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the LayaAir engine's settings: parses the key=value lines of the config.ini stream
 * it is given. CheckNetwork=1 turns the network check on.
 */
public class config {
	private static config sInstance;
	private final Properties mProperties = new Properties();
	public boolean m_bCheckNetwork = false;

	public static config GetInstance() {
		if (sInstance == null) {
			sInstance = new config();
		}
		return sInstance;
	}

	public void init(InputStream inputStream) {
		try {
			mProperties.clear();
			mProperties.load(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_bCheckNetwork = "1".equals(getProperty("CheckNetwork", "0"));
	}

	public String getProperty(String key, String defaultValue) {
		return mProperties.getProperty(key, defaultValue).trim();
	}
}
