package core;

import android.app.Application;

import com.bumptech.glide.Glide;

/**
 * The application-wide services, made once by DroidApp before any screen starts.
 */
public final class AppServices
{
	private static AppServices instance;

	private final Application application;

	private AppServices(Application application)
	{
		this.application = application;
	}

	public static synchronized void initialize(Application application)
	{
		if (instance == null || instance.application != application)
		{
			instance = new AppServices(application);
		}
	}

	public static AppServices getInstance()
	{
		return instance;
	}

	/** The application, for what needs a context that outlives the screens (the settings store). */
	public Application getApplication()
	{
		return application;
	}

	/** Drops what can be loaded again: the image memory cache. */
	public void clearCaches()
	{
		Glide.get(application).clearMemory();
	}
}
