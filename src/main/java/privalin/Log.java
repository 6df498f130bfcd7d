package privalin;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class Log
{
    //Konstruktor
    private Log(){} //Má to být statická knihovna

    //Statická metoda pro logování; uživatel je ten, komu se to stalo
    public static void loguj(Level uroven, String uzivatel, String zprava, String chybovaZprava)
    {
        // A new FileHandler is attached and closed on every call, so the file is opened only for
        // the duration of one record.
        try
        {
            //loggerová proměnná zobrazující balíček
            Logger logger = Logger.getLogger("Privalin");
            // ALL lets every level through; filtering is left to the callers' choice of level.
            logger.setLevel(Level.ALL); //Nastavení typu logu, který logger loguje
            //Soubor log.txt, limit 20 000 000 bajtů, jeden soubor, zápis se připojuje na konec
            FileHandler handler = new FileHandler(Privalin.AKTUALNI_CESTA + Privalin.FILE_SEP + Privalin.LOG_SOUBOR, 20000000, 1, true); //Pokaždé přidávám
            handler.setEncoding("UTF-8"); //Nastavím kódování
            LogFormatter formatter = new LogFormatter(uzivatel); //Formátovač záznamů logu
            //Nastavuji formát, jaký loguju
            handler.setFormatter(formatter);
            //Přidám handler do loggeru
            logger.addHandler(handler);
            // An empty detail string adds no "Podrobný popis" section.
            if (!"".equals(chybovaZprava))
                zprava = zprava+Privalin.LINE_SEP+"Podrobný popis:"+Privalin.LINE_SEP+chybovaZprava;
            logger.log(uroven, zprava); //Metoda pro logování dané zprávy
            // Closing the handler releases the file lock; removing it keeps the shared logger from
            // collecting closed handlers.
            handler.close(); //Zavřu handler k danému podkladu pro logování
            logger.removeHandler(handler); //Odeberu handler z loggeru
        }//Konec try
        catch (IOException e)
        {
            // Only IOException from opening the file is caught; the message is then lost apart
            // from this warning.
            JOptionPane.showMessageDialog(null, "Nelze vytvořit logovací soubor "+Privalin.AKTUALNI_CESTA + Privalin.FILE_SEP+Privalin.LOG_SOUBOR+"!", "Chyba při logování!", JOptionPane.WARNING_MESSAGE);
        }//Konec catch
    }//Konec metody pro logování

    //Metoda skládající zprávu z výjimky a jejích příčin
    public static String zprava(Throwable ex)
    {
        String zprava = ""; //Textový řetězec získané zprávy, nyní prázdný
        if (ex != null)
        {
            // A null message from any level is concatenated as the text "null".
            zprava = ex.getMessage();
            // Each cause's message goes on its own line, recursing down the full cause chain.
            if (ex.getCause() != null)
                zprava +=Privalin.LINE_SEP+zprava(ex.getCause()); //Rekurzivně přidám zprávy příčin
        }//Konec if
        return zprava;
    }//Konec metody skládající zprávu
}//Konec třídy Log
