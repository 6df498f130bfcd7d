package privalin;

import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

//Třída formátující log (nelze ji použít mimo balíček)
class LogFormatter extends Formatter
{
    //Proměnné třídy
    private String uzivatel;

    //Konstruktor
    public LogFormatter(String uzivatel)
    {
        this.uzivatel = uzivatel;
    }

    //Metoda formátující záznam logu
    @Override
    public String format(LogRecord log)
    {
        //Proměnné
        String logZprava; //Budoucí log, který se uloží do souboru
        // Date and time use the default locale format.
        String datum = DateFormat.getDateTimeInstance().format(new Date(log.getMillis())); //Čas záznamu naformátovaný do řetězce
        // Levels other than SEVERE and WARNING, such as FINE, are all labelled INFO.
        String uroven = "INFO";
        Level level = log.getLevel();
        if (level.equals(Level.SEVERE))
            uroven = "CHYBA";
        if (level.equals(Level.WARNING))
            uroven = "VAROVÁNÍ";
        // The raw message is used, so parameterised placeholders are not substituted.
        String zprava = log.getMessage();

        //Vypsání logu
        logZprava = "----------------------------------------------------------------------------------------------------------------------"+Privalin.LINE_SEP+
                datum+" "+uroven+": "+zprava+Privalin.LINE_SEP+
                "----------------------------------------------------------------------------------------------------------------------"+Privalin.LINE_SEP;
        // Each record is wrapped between two dashed lines, so entries separate clearly in the
        // appended file.
        return logZprava;
    }//Konec metody formátující záznam logu
}//Konec třídy LogFormatter
