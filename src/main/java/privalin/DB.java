package privalin;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.swing.JOptionPane;

/**
 * Holds at most one open EntityManagerFactory; createEntityManagerFactory closes the previous one
 * before replacing it, so callers must close it through closeEntityManagerFactory.
 */
public class DB
{
    //Proměnné
    public static final String DDL_GEN_CREATE = "create-tables";
    public static final String DDL_GEN_NONE = "none";
    private EntityManagerFactory emf = null;
    //Metody

    //Metoda vytvářející controller DB
    public void createEntityManagerFactory(String persistenceUnit, Map properties)
    {
        //zavřu EntityManagerFactory pro případ, že už je otevřen
        if (emf != null)
            emf.close();
        //vytvořím EntityManagerFactory pro persistence unit se zadanými vlastnostmi
        emf = Persistence.createEntityManagerFactory(persistenceUnit, properties);
    }//Konec metody vytvářející controller DB

    //Metoda vracející controller DB
    public EntityManagerFactory getEntityManagerFactory(){return emf;}//Konec metody vracející controller DB

    //Metoda zavírající controller DB
    public void closeEntityManagerFactory()
    {
        //Zavřu controller
        if (emf != null)
        {
            emf.close(); //Zavřu controller
            // Clearing the field makes a second close call a no-op and lets
            // createEntityManagerFactory skip the close.
            emf = null;
        }//Konec if
    }//Konec metody zavírající controller DB

    //Metoda vracející vlastnosti persistence unit
    public static Map<String, String> getPersistenceUnitProperties(String user, String password, String jdbcUrl, String ddlGeneration, String loggingFile)
    {
        Map<String, String> properties = new HashMap<String, String>(); //Budoucí mapa hodnot
        // An empty user, password or ddlGeneration leaves the key out entirely, so the persistence
        // unit's own setting applies; null is not empty and is stored as a value.
        if (!"".equals(user)) //Pokud je zadán uživatel
            properties.put("eclipselink.jdbc.user", user); //Uložím login
        if (!"".equals(password)) //Pokdu je zadáno heslo
            properties.put("eclipselink.jdbc.password", password); //Uložím heslo
        // The URL is always stored, even when empty or null.
        properties.put("eclipselink.jdbc.url", jdbcUrl); //Uložím JDBC URL
        if (!"".equals(ddlGeneration)) //Pokud je zadán parametr pro generaci DB
            properties.put("eclipselink.ddl-generation", ddlGeneration); //Uložím způsob generování DB
        //Nastavím parametry logování
        properties.put("eclipselink.logging.file", loggingFile + "_Error_log" + ".log"); //Uložím cestu k souboru s logem
        // Example: user "a", password "", url "jdbc:derby:a;..." and ddl "none" give three keys:
        // user, url and ddl-generation, plus the log file key.
        return properties; //Vrátím mapu
    }//Konec metody vracející vlastnosti persistence unit

    //Metoda vracející JDBC URL
    public static String getJdbcUrl(String databaze, boolean create, boolean shutdown, String bootPassword)
    {
        // Example: getJdbcUrl("db", true, false, "k") gives
        // "jdbc:derby:db;create=true;dataEncryption=true;encryptionAlgorithm=AES/CBC/NoPadding;bootPassword=k;collation=TERRITORY_BASED;".
        String url = "jdbc:derby:"; //Vypsání protokolu
        url = url + databaze+";"; //Vypsání názvu databáze
        //create true a shutdown true jsou nesmysl
        if (create) //Chci databázi vytvářet
            url = url + "create=true;"; //Nastavím parametr vytvoření
        // With an empty database name the URL becomes "jdbc:derby:;shutdown=true;...", which
        // targets the whole Derby system rather than one database.
        if (shutdown) //Chci databázi vypínat
            url = url + "shutdown=true;"; //Nastavím parametr shutdown
        url = url + "dataEncryption=true;"; //Chci šifrovat
        url = url + "encryptionAlgorithm=AES/CBC/NoPadding;"; //Chci použít šifrovací algoritmus
        url = url + "bootPassword=" + bootPassword + ";"; //Nastavím heslo pro šifrování
        // Collation is added only when a database is being created, since it is fixed at creation
        // time.
        if (!shutdown && create)
            url = url + "collation=TERRITORY_BASED;"; //Nastavení řazení podle národního prostředí
        return url; //Vrátím url
    }//Konec metody vracející JDBC URL

    //Metoda zjišťující, zda existuje daná DB
    public static boolean neexistujeDB(String nazevDB, String systemoveBootovaciHeslo, String systemoveHeslo)
    {
        // Defaults to false, so any failure other than the one state checked below counts as the
        // database existing.
        boolean neexistuje = false; //Výsledek - zda databáze neexistuje
        DB testDB; //Lokální proměnná nesoucí otevřenou DB - bude využita
        String jdbcUrl; //Pro ukládání JDBC URL k lepší orientaci
        //Vytvořím JDBC URL - měla by odkazovat na neexistující databázi - nebudu ji vytvářet
        jdbcUrl = getJdbcUrl(nazevDB, false, false, systemoveBootovaciHeslo);
        //Vytvořím mapu vlastností k Controlleru
        Map<String, String> properties = getPersistenceUnitProperties(nazevDB, systemoveHeslo, jdbcUrl, DDL_GEN_NONE, Privalin.SYSTEM_DB_LOG_FILE);
        // A separate DB object is used so the probe never replaces or closes the application's own
        // factories.
        testDB = new DB(); //Otevřu DB
        testDB.createEntityManagerFactory(Privalin.OBECNA_PU, properties); //Vytvořím pro ni controller
        EntityManagerFactory emf = testDB.getEntityManagerFactory(); //Vezmu k ní controller
        try
        {
            // Opening an EntityManager is what forces the first real connection and surfaces a
            // missing database.
            EntityManager em = emf.createEntityManager(); //Vytvořím objekt pro komunikaci s DB
            em.close();
        }//Konec try
        catch (PersistenceException ex)
        {
            // The SQLException sits two causes deep inside the PersistenceException; each level is
            // checked for null before unwrapping.
            if ((ex.getCause()!=null) && (ex.getCause().getCause()!=null) && (ex.getCause().getCause() instanceof SQLException))
            {
                SQLException sqlEx = (SQLException)ex.getCause().getCause();
                // Only state XJ004 marks the database as missing; other states fall through with
                // the result still false.
                if (sqlEx.getSQLState().equals("XJ004")) //Chyba při pokusu o komunikaci s DB
                    neexistuje = true; //Database not found
            }//Konec if
        }//Konec catch
        // Reached on both outcomes, so the probe factory is closed before returning.
        testDB.closeEntityManagerFactory(); //Zavřu otevřený EntityManagerFactory
        return neexistuje;
    }//Konec metody zjišťující, zda existuje daná DB

    //Metoda vypínající DB systém dané DB
    public static void vypnutiDBSystemu()
    {
        DB vypnoutDB; //Deklarace pomocné proměnné
        //Prázdný název DB - vypíná se celý DB systém
        String jdbcUrl; //Pro ukládání JDBC URL k lepší orientaci
        //Vytvořím JDBC URL pro vypnutí DB systému
        jdbcUrl = getJdbcUrl("", false, true, "");
        //Vytvořím mapu vlastností k Controlleru
        Map<String, String> properties = getPersistenceUnitProperties("", "", jdbcUrl, DDL_GEN_NONE, Privalin.SYSTEM_DB_LOG_FILE);
        // The shutdown URL is built with create false, so no database is created by this call.
        vypnoutDB = new DB(); //Otevřu DB
        vypnoutDB.createEntityManagerFactory(Privalin.OBECNA_PU, properties); //Vytvořím pro ni controller
        EntityManagerFactory emf = vypnoutDB.getEntityManagerFactory(); //Vezmu k ní controller
        try
        {
            EntityManager em = emf.createEntityManager(); //Vytvořím objekt pro komunikaci s DB
            em.close();
        }//Konec try
        catch (PersistenceException ex) //Připojení k DB proběhlo v pořádku a vyhodil výjimku, že databáze se vypnula
        {
            if ((ex.getCause()!=null) && (ex.getCause().getCause()!=null) && (ex.getCause().getCause() instanceof SQLException))
            {
                SQLException sqlEx = (SQLException)ex.getCause().getCause();
                // A normal shutdown is reported as exception XJ015; that and any other
                // PersistenceException are swallowed here.
                if (sqlEx.getSQLState().equals("XJ015")) //Database shutdown: Thrown at a normal shutdown.
                    ; //Nic nedělám
            }//Konec if
        }//Konec catch
        catch (Exception ex) //Jiná chyba - ukončím aplikaci
        {
            // Only non-persistence exceptions reach this branch, and it ends the process.
            DB.chyba("Došlo k chybě při vypínání DB systému!", ex, Privalin.SYSTEMOVY_UZIVATEL);
        }//Konec cacch
        vypnoutDB.closeEntityManagerFactory(); //Zavřu otevřený EntityManagerFactory
    }//Konec metody vypínající DB systém

    //Metoda vypínající uživatelskou DB
    public static void vypnutiUzivatelskeDB()
    {
        //Heslo databáze (ne otisk hesla uživatele) je uložené ve vlastnostech uživatelské DB
        String heslo = Privalin.uzivatelProperties.get("eclipselink.jdbc.password");
        //Vytvořím JDBC URL
        String jdbcUrl = getJdbcUrl(Privalin.prihlasenyUzivatel.getLogin(), false, true, heslo);
        //Vytvořím mapu vlastností k Controlleru
        Map<String, String> properties = getPersistenceUnitProperties(Privalin.prihlasenyUzivatel.getLogin(), heslo, jdbcUrl, DDL_GEN_NONE, Privalin.UZIVATEL_DB_LOG_FILE);
        // The user's login doubles as database name and JDBC user, and the database password
        // (Utils.spocitejHeslo of login and password) as both boot password and database password.
        DB vypnoutDB = new DB(); //Otevřu DB
        vypnoutDB.createEntityManagerFactory(Privalin.OBECNA_PU, properties); //Vytvořím pro ni controller
        EntityManagerFactory emf = vypnoutDB.getEntityManagerFactory(); //Vezmu k ní controller
        try
        {
            EntityManager em = emf.createEntityManager(); //Vytvořím objekt pro komunikaci s DB
            em.close();
            //Týká se jen spojení do vztažené databáze
        }//Konec try
        catch (PersistenceException ex)
        {
            if ((ex.getCause()!=null) && (ex.getCause().getCause()!=null) && (ex.getCause().getCause() instanceof SQLException))
            {
                SQLException sqlEx = (SQLException)ex.getCause().getCause();
                // Shutting down a single database reports 08006; XJ004 covers a database that is
                // not there; both are accepted silently.
                if (sqlEx.getSQLState().equals("08006")) //No current connection. - připojení proběhlo v pořádku
                    ; //Nic nedělám - je to očekávané chování
                else if (sqlEx.getSQLState().equals("XJ004")) //Database not found
                    ; //Také nic nedělám
            }//Konec if
        }//Konec catch
        catch (Exception ex)
        {
            // Any non-persistence exception here ends the application.
            DB.chyba("Došlo k chybě při vypínání databáze!", ex, Privalin.prihlasenyUzivatel.getLogin());
        }//Konec cacch
        vypnoutDB.closeEntityManagerFactory(); //Zavřu otevřený EntityManagerFactory
    }//Konec metody vypínající uživatelskou DB

    //Metoda ukončující aplikaci kvůli chybě v DB
    public static void chyba(String chyba, Throwable ex, String uzivatel)
    {
        //Vypíšu chybovou hlášku
        JOptionPane.showMessageDialog(null, chyba+"\nPodrobnosti v logu.\nAplikace bude ukončena.", "Databázová chyba!", JOptionPane.ERROR_MESSAGE);
        // Only the top-level exception message is logged; causes are not included.
        Log.loguj(Level.SEVERE, uzivatel, chyba, ex.getMessage()); //Zalogovnání chyby
        Privalin.ukonceniAplikace(); //Odeberu flag o spuštěné aplikaci
        //Ukončím aplikaci
        System.exit(1);
    }//Konec metody ukončující aplikaci kvůli chybě v DB

    //Doplní do tabulky nastaveni sloupec transakce_sloupce; pokud to selže (např. sloupec už existuje), chyba se ignoruje
    public static void upgradeDB()
    {
        // Relies on Privalin.uzivatelDB already holding an open factory; a null factory throws
        // inside the try and is ignored.
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try
        {
            EntityManager em = emf.createEntityManager();
            try
            {
                EntityTransaction t = em.getTransaction();
                try
                {
                    t.begin();
                    Query query = em.createNativeQuery("alter table nastaveni add transakce_sloupce varchar(30)");
                    query.executeUpdate();
                    t.commit();
                }
                finally
                {
                    // Still active only when executeUpdate or commit failed, so the partial change
                    // is rolled back before the exception propagates.
                    if (t.isActive()) //Došlo k chybě
                        t.rollback();
                }
            }
            finally
            {
                // Runs even when the transaction block throws, so the manager is always closed.
                em.close();
            }
        }
        catch (Exception e)
        {
            //Chybu ignoruji
        }
    }

}//Konec třídy DB
