/*
 * Stand-in for iText's AreaBreak, written on Apache PDFBox (iText is not used here): what is added
 * after it goes on a new page.
 */
package com.itextpdf.layout.element;

public class AreaBreak {
}
