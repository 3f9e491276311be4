package unnamed;

/**
 * A clip container; addClip may refuse a clip by throwing LoadException.
 */
public interface ClipQueue
{
  public void addClip( Transport clip ) throws LoadException;
  public void removeClip( Transport clip );
  public String getState();
  public String getName();
  public String resolveUrl( String key, String url );
  public int getWidth();
  public int getHeight();
  public boolean isReady();
  public void setClip( Transport clip );
  public int getIndex();
}
