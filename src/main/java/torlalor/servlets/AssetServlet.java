/*
 * Maps each of two known request paths to a content type, loads the matching classpath resource
 * under torlalor/web, buffers it fully, then writes it with caching and no-sniff headers. Any
 * other path, or a resource that cannot be found, gets a 404.
 */
package torlalor.servlets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the web UI's CSS and JavaScript from the classpath.
 */
public class AssetServlet extends HttpServlet
{
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        // A request to the servlet's root has no path info; treating it as empty sends it to the
        // 404 branch.
        String path = req.getPathInfo() == null ? "" : req.getPathInfo(); //$NON-NLS-1$
        String type;
        if ("/madtown.css".equals(path)) //$NON-NLS-1$
            type = "text/css; charset=UTF-8"; //$NON-NLS-1$
        else if ("/madtown.js".equals(path)) //$NON-NLS-1$
            type = "application/javascript; charset=UTF-8"; //$NON-NLS-1$
        else
        {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        InputStream in = AssetServlet.class.getClassLoader()
                .getResourceAsStream("torlalor/web" + path); //$NON-NLS-1$
        if (in == null)
        {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Reading the whole resource first lets Content-Length be set before any byte is written.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try
        {
            byte[] chunk = new byte[8192];
            for (int read; (read = in.read(chunk)) > 0; )
                buf.write(chunk, 0, read);
        }
        finally
        {
            in.close();
        }

        resp.setStatus(HttpServletResponse.SC_OK);
        resp.setContentType(type);
        // Browsers may reuse the asset for five minutes (300 seconds).
        resp.setHeader("Cache-Control", "max-age=300"); //$NON-NLS-1$ //$NON-NLS-2$
        resp.setHeader("X-Content-Type-Options", "nosniff"); //$NON-NLS-1$ //$NON-NLS-2$
        resp.setContentLength(buf.size());
        resp.getOutputStream().write(buf.toByteArray());
    }
}
