package unnamed;

/**
 * Reads a server response; readHeaders refuses a bad response code by throwing LoadException.
 */
public interface ClipQueue
{
  public void readHeaders( Transport transport ) throws LoadException;
  public void readMessage( Transport transport );
  public String getHeader();
  public String getBody();
  public String resolveUrl( String data, String key );
  public int getRemainingChunkLength();
  public int getContentLength();
  public boolean isChunked();
  public void readChunkHeader( Transport transport );
  public int getBytesRead();
}
