/*
 * Reads, builds and writes the small settings XML that Privalin uses to keep the last logged-in
 * user. readXMLDocument parses an existing file with DOCTYPE declarations refused. nastaveni
 * builds a new document with a Nastaveni root holding one PosledniUzivatel element, and
 * writeXMLDocument serializes a document as indented UTF-8. Errors never propagate: each method
 * shows a warning dialog, logs under the system user, and returns null or nothing.
 */
package privalin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Jedna se o praci s XML souborem
 */
public class XML {
	
	/**
	 * Shared by readXMLDocument and nastaveni; the DOCTYPE ban that readXMLDocument sets stays on
	 * this factory, so later builders from nastaveni carry it too.
	 */
	private static DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	
	private XML() {
		// Prazdny konstruktor
	}	
	
	/**
	 * Nacte XML soubor
	 * @param nazevSouboru 
	 * @return dokument, nebo null pokud soubor neexistuje nebo nejde nacist
	 */
	public static Document readXMLDocument( String nazevSouboru ) {
		
		// A missing file is not an error: null is returned without a dialog or a log entry.
		if ( !Utils.existujeSoubor( nazevSouboru ) )
			return null;
		
		try {
			// zakaz DOCTYPE, aby se nenacitaly externi entity
			docBuilderFactory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse( new BufferedInputStream( new FileInputStream( nazevSouboru ) ) );
			// Normalizing merges adjacent text nodes in the tree before callers read element text.
			doc.getDocumentElement().normalize();		
			return doc;
		} catch (Exception ex) {
			// Any parse or I/O failure, including a file that declares a DOCTYPE, ends here with a
			// dialog, a log entry and null.
			JOptionPane.showMessageDialog( null, "Nelze načíst soubor " + nazevSouboru + "!",
					"Chyba při načítání XML dokumentu!", JOptionPane.WARNING_MESSAGE );
			Log.loguj( Level.WARNING, Privalin.SYSTEMOVY_UZIVATEL,
					"Nelze načíst XML soubor " + nazevSouboru + "!",
					ex.getMessage() );
			return null;
		}
	}
	
	/**
	 * Zapise XML soubor
	 * @param doc
	 * @param nazevSouboru 
	 */
	public static void writeXMLDocument( Document doc, String nazevSouboru ) {
		
		try {
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			transformer.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
			transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
			DOMSource source = new DOMSource( doc );
			// The stream is opened outside the inner try, so a failure to open the file goes
			// straight to the catch; once opened, the stream is closed even when transform throws.
			BufferedOutputStream vystup = new BufferedOutputStream( new FileOutputStream( nazevSouboru ) );
			try {
				StreamResult result = new StreamResult( vystup );
				transformer.transform( source, result );
			} finally {
				vystup.close();
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog( null, "Nelze uložit soubor " + nazevSouboru + "!",
					"Chyba při ukládání XML dokumentu!", JOptionPane.WARNING_MESSAGE );
			Log.loguj( Level.WARNING, Privalin.SYSTEMOVY_UZIVATEL,
					"Nelze uložit XML soubor " + nazevSouboru + "!",
					ex.getMessage() );
		}	
		
	}	
	
	/**
	 * Vytvori XML dokument nastaveni s ulozenym poslednim uzivatelem
	 * @param posledniUzivatel
	 * @return dokument, nebo null pri chybe
	 */
	public static Document nastaveni( String posledniUzivatel ) {
		Document nastaveni;		
		try {			
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			
			Document doc = docBuilder.newDocument();
			doc.setXmlVersion( "1.0" );
			doc.setXmlStandalone( true );
			
			Element nastaveniElement = doc.createElement( "Nastaveni" );
			doc.appendChild( nastaveniElement );

			Element pu = doc.createElement( "PosledniUzivatel" );
			// The login is stored as a text node, so characters such as < and & are escaped on
			// output; an empty string gives an empty element.
			pu.appendChild( doc.createTextNode( posledniUzivatel ) );
			nastaveniElement.appendChild( pu );
			
			// Only a fully built document is returned; any failure above leaves null.
			nastaveni = doc;
			
		} catch (Exception ex) {
			JOptionPane.showMessageDialog( null, "Nelze vytvořit soubor " + Privalin.AKTUALNI_CESTA 
					+ Privalin.FILE_SEP + Privalin.NASTAVENI_SOUBOR + "!", "Chyba při vytváření XML dokumentu!", JOptionPane.WARNING_MESSAGE );
			Log.loguj( Level.WARNING, Privalin.SYSTEMOVY_UZIVATEL, "Nelze vytvořit soubor " + Privalin.AKTUALNI_CESTA 
					+ Privalin.FILE_SEP + Privalin.NASTAVENI_SOUBOR + "!", ex.getMessage() );
			nastaveni = null;
		}
		
		return nastaveni;
	}
	
	
}
