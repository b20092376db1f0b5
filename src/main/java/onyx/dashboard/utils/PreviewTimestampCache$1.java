package onyx.dashboard.utils;

class PreviewTimestampCache$1 implements Runnable
{
	final PreviewTimestampCache parent;	
	
	PreviewTimestampCache$1(PreviewTimestampCache parent)
	{
		this.parent = parent;
	}
	
	public void run()
	{
		PreviewTimestampCache.getInstance().loadFromDir("../Preview/");
	}
}
