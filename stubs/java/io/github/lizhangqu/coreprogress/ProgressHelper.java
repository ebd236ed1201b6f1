// Stand-in for CoreProgress: wraps a response body so reading it reports progress.
package io.github.lizhangqu.coreprogress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public final class ProgressHelper {
    public static ResponseBody withProgress(ResponseBody body, ProgressListener listener) {
        BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            private long bytesRead, startNanos;
            private boolean finished;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long total = body.contentLength();
                if (startNanos == 0) {
                    startNanos = System.nanoTime();
                    listener.onProgressStart(total);
                }
                long n = super.read(sink, byteCount);
                if (n == -1) {
                    if (!finished) {
                        finished = true;
                        listener.onProgressFinish();
                    }
                    return n;
                }
                bytesRead += n;
                float seconds = Math.max(1, System.nanoTime() - startNanos) / 1e9f;
                listener.onProgressChanged(bytesRead, total, total > 0 ? (float) bytesRead / total : 0f, bytesRead / seconds);
                return n;
            }
        });
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                return source;
            }
        };
    }
}
