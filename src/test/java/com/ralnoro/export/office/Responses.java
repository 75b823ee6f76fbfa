/*
 * Builds a Mockito mock response whose output stream copies every byte into the given buffer,
 * always reports ready and ignores write listeners. Other methods keep Mockito's defaults unless a
 * test stubs them, as ExportUtilTest does for the character encoding.
 */
package com.ralnoro.export.office;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet response double whose output stream writes into the given bytes.
 */
public class Responses {

    public static HttpServletResponse into(final ByteArrayOutputStream bytes) throws IOException {
        HttpServletResponse response = mock(HttpServletResponse.class);
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }

            public void write(int b) {
                bytes.write(b);
            }
        });
        return response;
    }
}
