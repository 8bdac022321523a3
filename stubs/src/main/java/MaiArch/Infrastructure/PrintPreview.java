/*
 * Stand-in for MaiArch.Infrastructure.PrintPreview, an outside printing library that no package
 * registry serves. It keeps only what ResultsGraphicsPanel uses: it paints a component page by
 * page, scaled down to the page width when the component is wider.
 */
package MaiArch.Infrastructure;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public class PrintPreview {

    private final Component target;

    public PrintPreview(Component target) {
        this.target = target;
    }

    /**
     * Page 0 always exists and is painted first, so a component that grows while painting has its
     * full height before later pages are counted.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        double scale = Math.min(1.0, pf.getImageableWidth() / Math.max(1, target.getWidth()));
        double pageHeight = pf.getImageableHeight() / scale;
        if (pageIndex > 0 && pageIndex * pageHeight >= target.getHeight()) {
            return Printable.NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(pf.getImageableX(), pf.getImageableY());
        g2.scale(scale, scale);
        g2.translate(0, -pageIndex * pageHeight);
        g2.clip(new java.awt.geom.Rectangle2D.Double(0, pageIndex * pageHeight, target.getWidth(), pageHeight));
        target.printAll(g2);
        g2.dispose();
        return Printable.PAGE_EXISTS;
    }
}
