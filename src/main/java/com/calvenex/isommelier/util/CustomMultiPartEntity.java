/*
 * Multipart HTTP entity that reports upload progress. writeTo wraps the target stream in a
 * CountingOutputStream, which passes each write through and then calls the listener with the
 * running byte total.
 */
package com.calvenex.isommelier.util;

import com.calvenex.isommelier.common.MyProgressListenner;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultiPartEntity extends MultipartEntity {
	private MyProgressListenner listener;
	
	public CustomMultiPartEntity(final MyProgressListenner listener) {
		super();
		this.listener = listener;
	}
	
	public CustomMultiPartEntity(final HttpMultipartMode mode,final MyProgressListenner listener) {
		super(mode);
		this.listener = listener;
	}
	
	public CustomMultiPartEntity(final HttpMultipartMode mode,final String boundary, final Charset charset, final MyProgressListenner listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override public void writeTo(final OutputStream outstream) throws IOException {
		// A fresh counter is made for each call, so the total restarts at 0 each time the entity
		// is written.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static class CountingOutputStream extends FilterOutputStream {
		private final MyProgressListenner listener;
		private long transferred;
		public CountingOutputStream(final OutputStream out,final MyProgressListenner listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}
	
		 /**
		  * Overrides the array form because FilterOutputStream would otherwise route it byte by
		  * byte through write(int). The listener is called unconditionally, so it must be
		  * non-null.
		  */
		 @Override
		 public void write(final byte[] b, final int off, final int len) throws IOException {
			 out.write(b, off, len);
			 this.transferred += len;
			 this.listener.transferred(this.transferred);
		 }
		
		 @Override
		 public void write(final int b) throws IOException {
			 out.write(b);
			 this.transferred++;
			 this.listener.transferred(this.transferred);
		 }
	}
}
