/*
 * Reads the body of one HTTP response for an HttpRequestTask. The status code is stored on the
 * task; 200 and 206 bodies are collected into a growing ByteBuffer while percentage progress is
 * published, then passed with their charset to HttpRequestTask.decodeResponse. Any other status
 * drains the entity and yields null. Cancellation is checked before each read, and a cancelled
 * read also yields null.
 */
package talrinex.android.sdk.account;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

final class BodyResponseHandler implements ResponseHandler<Object> {
    private HttpRequestTask task;

    private BodyResponseHandler(HttpRequestTask task) {
        super();
        this.task = task;
    }

    /**
     * The byte parameter is never read; this is the only constructor usable outside the class.
     */
    BodyResponseHandler(HttpRequestTask task, byte unused) {
        this(task);
    }

    @Override
    public final Object handleResponse(HttpResponse response) throws IOException {
        Object result;
        StatusLine status = response.getStatusLine();
        task.responseCode = status.getStatusCode();
        HttpEntity httpEntity = response.getEntity();
        switch (task.responseCode) {
            case 200: // HTTP/1.1 OK
            case 206: // HTTP/1.1 Partial Content
              long contentLength = httpEntity.getContentLength();
              byte[] buff = new byte[7 * 1024];
              int readBytes = 0;
              InputStream is = httpEntity.getContent();
              ResponseParser packet = task.packet;
              // UTF-8 is used when the entity declares no charset or the lookup throws.
              String charsetName = HTTP.UTF_8;
              try {
                  charsetName = EntityUtils.getContentCharSet(httpEntity);
              } catch (Exception e) {
              }
              if (charsetName == null)
                  charsetName = HTTP.UTF_8;
              // Starts at 512 KiB and grows only when a chunk does not fit.
              ByteBuffer sourceBuffer = ByteBuffer.allocate(524288);
              while (!task.isCancelled()) {
                  int count = is.read(buff);
                  if (count == -1)
                      break;
                  readBytes += count;
                  // Example: a full 524288-byte buffer and a 7168-byte chunk give a new capacity
                  // of max(1048576, 531456) = 1048576; flip then put copies the bytes read so far.
                  if (sourceBuffer.remaining() < count) {
                      // grow the buffer when the body exceeds its initial capacity
                      ByteBuffer larger = ByteBuffer.allocate(Math.max(sourceBuffer.capacity() * 2,
                              sourceBuffer.position() + count));
                      sourceBuffer.flip();
                      larger.put(sourceBuffer);
                      sourceBuffer = larger;
                  }
                  sourceBuffer.put(buff, 0, count);
                  // Progress is published only when the length is known; HttpClient reports -1
                  // when it is not.
                  if (contentLength > 0) {
                      // Example: 3584 bytes read of 7168 gives 50.
                      int progress = (int) ((readBytes * 100) / contentLength);
                      task.publishProgress(progress);
                  }
                  
              }
              // Flips so the decoder reads from 0 up to the last byte written.
              sourceBuffer.flip();
              if (!task.isCancelled())
                  result = HttpRequestTask.decodeResponse(task, sourceBuffer, charsetName);
              else
                result = null;
                break;
            default:
                // Consuming the entity releases the connection even though the body is not used.
                if (httpEntity != null)
                    httpEntity.consumeContent();
                result = null;
                break;
        }
        // The task reference is dropped after one response, so each handler serves a single
        // response.
        task = null;
        return result;
    }

}
