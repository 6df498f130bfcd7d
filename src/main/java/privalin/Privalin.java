/*
 * Starts the application and manages two embedded Derby databases through JPA: a system database
 * holding user accounts, and one database per user. main sets the working path, the Derby home
 * folder, the locale and the look and feel. On first start it creates the system database;
 * otherwise it reads the last logged-in user from the settings XML. It then opens the system
 * factory and shows the login window with all users. State is shared through static fields: the
 * two DB holders, their properties and the logged-in user. vytvoreniSystemoveDB,
 * vytvoreniUzivatelskeDB and ulozPocatecniInformaceUzivatele each handle any exception the same
 * way: they show a dialog, log it, shut the database system down, delete the affected database
 * folder and exit with status 1.
 */
package privalin;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import privalin.system.Uzivatel;
import privalin.uzivatel.Banka;
import privalin.uzivatel.Nastaveni;
import privalin.uzivatel.Udaje;

/*
 *  Privalin
 *  Ukladani bankovnich vypisu
 *  
 *  Databaze: Apache Derby pres JPA
 */
public class Privalin {
	
	public static final String FILE_SEP = System.getProperty( "file.separator" );	// oddelovac slozek - zavisi na operacnim systemu
	public static final String LINE_SEP = System.getProperty( "line.separator" );   // oddelovac radku - zavisi na operacnim systemu

	/**
	 * Private constructor: the class has only static members and is not instantiated.
	 */
	private Privalin() {
		
	}
	
	/**
	 * Nastaveni aplikace
	 */
	public static String		AKTUALNI_CESTA = "";
	public static final String	RESOURCE_FOLDER = "resources/";
	public static final String	LOG_SOUBOR = "log.txt";
	/**
	 * File name of the settings XML, resolved against AKTUALNI_CESTA; it holds the
	 * PosledniUzivatel element written by zapisNastaveni.
	 */
	public static final String	NASTAVENI_SOUBOR = "nastaveni.xml";
	
	/**
	 * Login of the last user, loaded from the settings file at startup and updated by
	 * zapisNastaveni; it stays empty on first start or when the file lacks the element.
	 */
	public static String		posledniUzivatel = "";
	
	
	/**
	 * nastaveni databazoveho systemu
	 */
	public static final String	SLOZKA_DATABAZE = "databaze";
	/**
	 * Login of the system database, also used as its folder name under SLOZKA_DATABAZE, as its log
	 * file name and as the user tag on every log entry here.
	 */
	public static final String	SYSTEMOVY_UZIVATEL = "System";
	// hesla systemove databaze z promennych prostredi, aby mela kazda instalace vlastni;
	// bez nich plati vychozi hodnoty, se kterymi vznikly dosavadni databaze
	private static final String	SYSTEMOVE_HESLO = System.getenv().getOrDefault( "PRIVALIN_SYSTEMOVE_HESLO", Utils.spocitejSHA1( SYSTEMOVY_UZIVATEL ) );
	/**
	 * Passed with the system login to DB.neexistujeDB and DB.getJdbcUrl both when creating and
	 * when opening the system database, so the same value must be in effect for both.
	 */
	private static final String	SYSTEMOVE_BOOTOVACI_HESLO = System.getenv().getOrDefault( "PRIVALIN_SYSTEMOVE_BOOTOVACI_HESLO", "CHANGE_ME_BOOT_PASSWORD" );
	
	/**
	 * Holder of the system factory: vytvoreniSystemoveDB opens and closes it, nastaveniSystemoveDB
	 * opens it again for the rest of the run, and ukonceniAplikace closes it.
	 */
	public static DB		systemDB = new DB();
	public static final String	SYSTEM_PU = "SystemPU";
	
	/**
	 * Path of the system database log, <path>/databaze/System; main fills it in before any
	 * database call, and it is empty until then.
	 */
	public static String		SYSTEM_DB_LOG_FILE = "";
	/**
	 * Properties of the system unit, rebuilt by both the create and the open call.
	 */
	public static Map<String, String>	systemProperties;
	
	
	/**
	 * nastaveni uzivatele databaze
	 */
	public static Uzivatel		prihlasenyUzivatel = null;
	
	/**
	 * Holder of the logged-in user's factory, filled by vytvoreniUzivatelskeDB and
	 * nastaveniUzivatelskeDB.
	 */
	public static DB		uzivatelDB = new DB();
	public static final String	UZIVATEL_PU = "UzivatelPU";
	
	/**
	 * Log path of the user database, <path>/databaze/<login>, set by both user methods.
	 */
	public static String		UZIVATEL_DB_LOG_FILE;
	public static Map<String, String>	uzivatelProperties;
	
	
	/**
	 * jmeno obecne persistence unit
	 */
	public static final String	OBECNA_PU = "ObecnaPU";
	
	
	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		
		// Nastaveni aktualni cesty
		AKTUALNI_CESTA = Utils.nastavAktualniCestu();
		
		// Log soubor pro systemovou DB
		SYSTEM_DB_LOG_FILE = 
				AKTUALNI_CESTA +
				FILE_SEP +
				SLOZKA_DATABAZE +
				FILE_SEP +
				SYSTEMOVY_UZIVATEL;
		
		Locale.setDefault( new Locale( "cs", "CZ" ) );	// Nastavi defaultni chovani v pripade formatovani (treba desetinna carka, ne tecka)
		System.setProperty( "derby.system.home", AKTUALNI_CESTA + FILE_SEP + SLOZKA_DATABAZE );	// nastaveni lokalni slozky pro databazi
		
		// Vytvoreni slozky pro databazi pokud jeste neexistuje
		if ( !Utils.existujeSlozka( AKTUALNI_CESTA + FILE_SEP + SLOZKA_DATABAZE) ) {
			Utils.vytvorSlozku( AKTUALNI_CESTA + FILE_SEP + SLOZKA_DATABAZE );
		}
		
		// Nastaveni Look&Feel
		try {
			
			// A failure here is only logged; the application goes on with the default Swing look.
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
			
		} catch (Exception ex) {
			
			Log.loguj( Level.WARNING, SYSTEMOVY_UZIVATEL,
					"Nelze nastavit systémový Look & Feel!", ex.getMessage() );
			
		}
		
		Utils.lokalizaceUI();	// lokalizace UI
		
		// A missing system database marks the first start; the passwords passed here are the same
		// ones later used to create and open it.
		boolean prvniSpusteni = DB.neexistujeDB( SYSTEMOVY_UZIVATEL, SYSTEMOVE_BOOTOVACI_HESLO, SYSTEMOVE_HESLO );
		
		if (prvniSpusteni) {
			// On first start the settings file is written with an empty last user before the
			// system database is created, so the file exists and names no user.
			posledniUzivatel = "";
			zapisNastaveni( "" );							
			vytvoreniSystemoveDB(  );
		} else {
			
			// vrati null pokud soubor neexistuje nebo nejde nacist
			Document nastaveni = XML.readXMLDocument( AKTUALNI_CESTA + FILE_SEP + NASTAVENI_SOUBOR );
			
			// A missing or unreadable file leaves posledniUzivatel empty; readXMLDocument has
			// already shown and logged any read error.
			if ( nastaveni != null ) {
				// ziskej text z tagu PosledniUzivatel
				NodeList pu = nastaveni.getElementsByTagName( "PosledniUzivatel" );

				// existuji-li nejake data v souboru nastaveni
				if ( pu.getLength() != 0 ) {
					// Only the first PosledniUzivatel element is used; for example, a file
					// containing <PosledniUzivatel>abc</PosledniUzivatel> sets posledniUzivatel to
					// abc.
					posledniUzivatel = pu.item( 0 ).getTextContent();
				}
			}
		}
		
		// Both branches reach this call: the system factory is opened without schema generation
		// and stays open for the login window and later logins.
		nastaveniSystemoveDB();
		
		List<Uzivatel> uzivatele = Uzivatel.findAll();		
		LoginFrame loginFrame = new LoginFrame( uzivatele );
		loginFrame.setVisible(true);
		
	}
	
	/**
	 * Metoda vytvori systemovou databazi a zapne v ni autentizaci
	 */
	public static void vytvoreniSystemoveDB() {
		
		// The two create methods pass true here, while the two open methods pass false.
		String jdbcUrl = DB.getJdbcUrl( SYSTEMOVY_UZIVATEL, true, false, SYSTEMOVE_BOOTOVACI_HESLO );
		
		// Uses DB.DDL_GEN_CREATE, where nastaveniSystemoveDB uses DB.DDL_GEN_NONE with otherwise
		// matching arguments.
		systemProperties = DB.getPersistenceUnitProperties( 
										SYSTEMOVY_UZIVATEL, SYSTEMOVE_HESLO, jdbcUrl, DB.DDL_GEN_CREATE, SYSTEM_DB_LOG_FILE );
		
		systemDB.createEntityManagerFactory( SYSTEM_PU, systemProperties );
		
		// Get the EntityManagerFactory so that security properties can be set.
		EntityManagerFactory emf = systemDB.getEntityManagerFactory();
	    
	    // All four Derby property calls run in one transaction; if any of them throws, the inner
	    // finally rolls back and the outer catch ends the application.
	    try {
			EntityManager em = emf.createEntityManager();
			
			try {
				EntityTransaction t = em.getTransaction();
				
				try {
					t.begin();
					// Turns on connection authentication; the next two calls select Derby's
					// built-in user store and register the system login with its password.
					Query query = em.createNativeQuery( "CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY" +
					"('derby.connection.requireAuthentication', 'true')" );
					query.executeUpdate();

					query = em.createNativeQuery( "CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY" +
					"('derby.authentication.provider', 'BUILTIN')" );
					query.executeUpdate();
					
					query = em.createNativeQuery( "CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY" +
					"('derby.user." + SYSTEMOVY_UZIVATEL + "', '" + SYSTEMOVE_HESLO + "')" );
					query.executeUpdate();
					
					// With propertiesOnly set, the database ignores system-wide Derby properties,
					// so only the values stored here apply.
					query = em.createNativeQuery( "CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY" +
					"('derby.database.propertiesOnly', 'true')" );
					query.executeUpdate();
					
					t.commit();
				}
				finally {
					// The transaction is still active only when commit was not reached; after a
					// successful commit this does nothing.
					if ( t.isActive() ) {
						t.rollback();
					}
				}
			}
			finally { 
				em.close(); 
			}
	    } catch ( Exception ex ) {
			JOptionPane.showMessageDialog( null, 
					"Došlo k chybě při vytváření systémové databáze!\nPodrobnosti v logu.\nAplikace bude ukončena.",
					"Chyba při vytváření systémové databáze!", JOptionPane.ERROR_MESSAGE );
			Log.loguj( Level.SEVERE, SYSTEMOVY_UZIVATEL,
					"Došlo k chybě při vytváření systémové databáze!",
					ex.getMessage() );
			// The database system is shut down before the folder is deleted, and the partly
			// created system database is removed so that it is not left behind.
			ukonceniAplikace();
			Utils.smazSlozku( AKTUALNI_CESTA + FILE_SEP + SLOZKA_DATABAZE + FILE_SEP + SYSTEMOVY_UZIVATEL );
			System.exit(1);
	    }
		
		// The factory built with table generation is closed here; main then opens a new one
		// through nastaveniSystemoveDB.
		systemDB.closeEntityManagerFactory();
		
	}
	
	/**
	 * Nastavi atributy persistence pro systemovou databazi - tabulky se nemeni
	 */
	public static void nastaveniSystemoveDB() {		
		
		// Same login, passwords and log file as at creation, but with the false flag and
		// DDL_GEN_NONE, so the existing tables are used unchanged.
		String jdbcUrl = DB.getJdbcUrl( SYSTEMOVY_UZIVATEL, false, false, SYSTEMOVE_BOOTOVACI_HESLO );
		
		systemProperties = DB.getPersistenceUnitProperties( 
										SYSTEMOVY_UZIVATEL, SYSTEMOVE_HESLO, jdbcUrl, DB.DDL_GEN_NONE, SYSTEM_DB_LOG_FILE );
		
		// Create the EntityManagerFactory.
	    systemDB.createEntityManagerFactory( SYSTEM_PU, systemProperties );
		
	}
	
	/**
	 * Tato metoda vytvori uzivatelskou databazi a zapne v ni autentizaci
	 * @param uzivatel to je ten, co je prihlaseny
	 */
	public static void vytvoreniUzivatelskeDB( Uzivatel uzivatel ) {
		
		// The user is stored first because the failure handler reads prihlasenyUzivatel to find
		// the folder to delete.
		prihlasenyUzivatel = uzivatel;
		UZIVATEL_DB_LOG_FILE = AKTUALNI_CESTA	+ FILE_SEP +
				 SLOZKA_DATABAZE				+ FILE_SEP +
				 prihlasenyUzivatel.getLogin();
		
		// Derived from the login and the current heslo field; it goes both into the JDBC URL and
		// into the connection properties, and it is the password registered below.
		String heslo = Utils.spocitejHeslo( uzivatel.getLogin(), uzivatel.getHeslo() );
		
		String jdbcUrl = DB.getJdbcUrl( uzivatel.getLogin(), true, false, heslo );
		
		uzivatelProperties = DB.getPersistenceUnitProperties
				( uzivatel.getLogin(), heslo, jdbcUrl, DB.DDL_GEN_CREATE, UZIVATEL_DB_LOG_FILE );
		
		// Create the EntityManagerFactory.
	    uzivatelDB.createEntityManagerFactory( UZIVATEL_PU, uzivatelProperties );
		
		// Get the EntityManagerFactory so that security properties can be set.
		EntityManagerFactory emf = uzivatelDB.getEntityManagerFactory();
	    
	    try {
			EntityManager em = emf.createEntityManager();
			
			try {
				EntityTransaction t = em.getTransaction();
				
				try {
					t.begin();
					Query query = em.createNativeQuery("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY" +
					"('derby.connection.requireAuthentication', 'true')" );
					query.executeUpdate();

					query = em.createNativeQuery("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY" +
					"('derby.authentication.provider', 'BUILTIN')" );
					query.executeUpdate();

					// apostrofy v loginu se zdvoji, aby nerozbily SQL retezec
					query = em.createNativeQuery("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY" +
					"('derby.user." + String.valueOf( uzivatel.getLogin() ).replace( "'", "''" ) + "', '" + heslo + "')" );
					query.executeUpdate();
					
					query = em.createNativeQuery( "CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY" +
					"('derby.database.propertiesOnly', 'true')" );
					query.executeUpdate();
					
					t.commit();
				} finally {
					if ( t.isActive() ) {
						t.rollback();
					}
				}
			} finally {
				em.close();
			}
	    } catch ( Exception ex ) {		
	    	
	    	JOptionPane.showMessageDialog( null, 
	    			"Došlo k chybě při vytváření uživatelské databáze!\nPodrobnosti v logu.\nAplikace bude ukončena.",
	    			"Chyba při vytváření uživatelské databáze!", JOptionPane.ERROR_MESSAGE );
	    	Log.loguj( Level.SEVERE, SYSTEMOVY_UZIVATEL,
	    			"Došlo k chybě při vytváření uživatelské databáze!",
	    			ex.getMessage() );
	    	ukonceniAplikace();
	    	// The folder is named after the login, the same name that ends UZIVATEL_DB_LOG_FILE.
	    	Utils.smazSlozku( AKTUALNI_CESTA + FILE_SEP + SLOZKA_DATABAZE + FILE_SEP + prihlasenyUzivatel.getLogin() );
	    	System.exit(1);
	    	
	    }
		
	    // The factory is closed after creation, so nastaveniUzivatelskeDB must open it again
	    // before ulozPocatecniInformaceUzivatele can use it.
	    uzivatelDB.closeEntityManagerFactory();
		
	}
	
	/**
	 * Nastavi uzivatelskou db - tabulky se nemeni
	 * @param uzivatel
	 */
	public static void nastaveniUzivatelskeDB( Uzivatel uzivatel ) {
		
		prihlasenyUzivatel = uzivatel;
		
		// The database password must be derived before the next line overwrites heslo; swapping
		// the two lines would derive it from the hash instead.
		String heslo = Utils.spocitejHeslo( uzivatel.getLogin(), uzivatel.getHeslo() );
		// Afterwards prihlasenyUzivatel holds the SHA-1 of the previous heslo, and that object is
		// what ulozPocatecniInformaceUzivatele persists; each call hashes again, so a second call
		// on the same object hashes the hash.
		prihlasenyUzivatel.setHeslo( Utils.spocitejSHA1( uzivatel.getHeslo() ) );
		
		UZIVATEL_DB_LOG_FILE = AKTUALNI_CESTA + FILE_SEP + SLOZKA_DATABAZE + FILE_SEP + prihlasenyUzivatel.getLogin();
		
		// The false flag and DDL_GEN_NONE open the existing database rather than creating it.
		String jdbcUrl = DB.getJdbcUrl( uzivatel.getLogin(), false, false, heslo );
		
		uzivatelProperties = DB.getPersistenceUnitProperties
				( uzivatel.getLogin(), heslo, jdbcUrl, DB.DDL_GEN_NONE, UZIVATEL_DB_LOG_FILE );
		
		// This factory stays open for ulozPocatecniInformaceUzivatele and later work until
		// ukonceniAplikace closes it.
		uzivatelDB.createEntityManagerFactory( UZIVATEL_PU, uzivatelProperties );
		
	}
	
	
	/**
	 * Metoda slouzi k persistu trid Udaje, Banka a Nastaveni do uzivatelske databaze, stejne jako Uzivatele do systemove db
	 * 
	 * @param jmeno
	 * @param email 
	 */
	public static void ulozPocatecniInformaceUzivatele( String jmeno, String email ) {
		
		// Writes the user database first and the system database second, each in its own
		// transaction; if the second write fails, the first is already committed, and the handler
		// then deletes the user's folder.
		try {
				
			// Needs the user factory opened by nastaveniUzivatelskeDB; vytvoreniUzivatelskeDB
			// leaves it closed.
			EntityManagerFactory emf = uzivatelDB.getEntityManagerFactory();
			EntityManager em = emf.createEntityManager();

			try {
				EntityTransaction t = em.getTransaction();

				try {
					t.begin();

					Udaje udaje = new Udaje( jmeno, email );				
					em.persist( udaje );

					Nastaveni nastaveni = new Nastaveni( 0, ";", "1111111111111111111111" );				
					em.persist( nastaveni );

					// ulozeni vychoziho seznamu bank
					Banka[] banky = banky();				
					// Persists every entry of a new array from banky(), 16 in all.
					for ( int i = 0; i < banky.length; i++ ) {
						em.persist( banky[i] );
					}

					t.commit();
				} finally {
					if ( t.isActive() ) {
						t.rollback();
					}
				}

			} finally {
				em.close();
			}
			
			// The system factory must still be open from main; the logged-in user, with the heslo
			// hashed by nastaveniUzivatelskeDB, is persisted there.
			emf = systemDB.getEntityManagerFactory();
			em = emf.createEntityManager();

			try {
				EntityTransaction t = em.getTransaction();

				try {
					t.begin();
					em.persist( prihlasenyUzivatel );
					t.commit();					
				} finally {
					if ( t.isActive() ) {
						t.rollback();
					}
				}

			} finally {
				em.close();
			}

		} catch ( Exception ex ) {
			JOptionPane.showMessageDialog( null, 
					"Došlo k chybě při ukládání dat do systémové nebo uživatelské databáze!\nPodrobnosti v logu.\nAplikace bude ukončena.",
					"Chyba při ukládání dat do databáze!", JOptionPane.ERROR_MESSAGE );
			Log.loguj( Level.SEVERE, SYSTEMOVY_UZIVATEL,
					"Došlo k chybě při ukládání dat do systémové nebo uživatelské databáze!",
					ex.getMessage() );
			ukonceniAplikace();
			Utils.smazSlozku( AKTUALNI_CESTA + FILE_SEP + SLOZKA_DATABAZE + FILE_SEP + prihlasenyUzivatel.getLogin() );
			System.exit( 1 );
		}			
	}
	

	
	/**
	 * Zavre entity manager factory obou db a vypne databazovy system
	 */
	public static void ukonceniAplikace() {
		
		// Close the EntityManagerFactory of uzivatel.
		uzivatelDB.closeEntityManagerFactory();

		// Close the EntityManagerFactory of Systemovy.
		systemDB.closeEntityManagerFactory();

		// Shut down database server.
		DB.vypnutiDBSystemu();
		
	}
	
	/** Vychozi seznam bank */
	public static Banka[] banky() {
		// Builds a new array with 16 banks and their four-digit codes on each call;
		// ulozPocatecniInformaceUzivatele persists them in this order.
		Banka[] banky = new Banka[16];
		banky[0] = new Banka( "Komerční banka", "0100" );
		banky[1] = new Banka( "ČSOB", "0300" );
		banky[2] = new Banka( "GE Money Bank", "0600" );
		banky[3] = new Banka( "Česká spořitelna", "0800" );
		banky[4] = new Banka( "Fio banka", "2010" );
		banky[5] = new Banka( "Zuno", "2310" );
		banky[6] = new Banka( "Citibank", "2600" );
		banky[7] = new Banka( "UniCredit Bank", "2700" );
		banky[8] = new Banka( "Air Bank", "3030" );
		banky[9] = new Banka( "Raiffeisenbank", "5500" );
		banky[10] = new Banka( "Equa bank", "6100" );
		banky[11] = new Banka( "Commerzbank AG", "6200" );
		banky[12] = new Banka( "mBank", "6210" );
		banky[13] = new Banka( "Sberbank", "6800" );
		banky[14] = new Banka( "Fio banka SK", "8330" );
		banky[15] = new Banka( "mBank SK", "8360" );
		return banky;
	}
	
	/**
	 * Zapise posledniho uzivatele do nastaveni.xml
	 * @param poslUzivatel 
	 */
	public static void zapisNastaveni( String poslUzivatel ) {
		// The field is updated even when building or writing the XML fails, so the value in memory
		// and the file can differ.
		posledniUzivatel = poslUzivatel;
		Document nastaveni = XML.nastaveni( poslUzivatel );
		// nastaveni returns null after reporting its own error; in that case nothing is written.
		if ( nastaveni != null ) {
			XML.writeXMLDocument( nastaveni, AKTUALNI_CESTA + FILE_SEP + NASTAVENI_SOUBOR );
		}
	}
	
	
}
