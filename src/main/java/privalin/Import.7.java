package privalin;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.persistence.PersistenceException;
import javax.swing.JOptionPane;

import privalin.uzivatel.Transakce;
import privalin.uzivatel.Ucet;
import privalin.uzivatel.Vypis;

/**
 * Imports bank statement CSV exports into statements (Vypis) of one account, with each file
 * handled and saved on its own.
 */
public class Import {

    /**
     * Returns three strings: the number of imported statements, the number of imported
     * transactions, and one line per file that was skipped or failed. Each failure is caught per
     * file, so one bad file never stops the rest.
     */
    public static String[] parsujRB(String soubory, Ucet ucet) {
        SimpleDateFormat formatDataRB = new SimpleDateFormat("dd.MM.yyyy");
        List<File> files = rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        int pocetVypisu = 0;
        int pocetTransakci = 0;
        for (File soubor : files) {
            try {
                // A file is read as windows-1250 first and read again as UTF-8 only when the
                // header line has no Czech characters. An empty file makes get(0) throw
                // IndexOutOfBoundsException, which is reported as an invalid format.
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
                if (!Utils.containsCzechCharacters(obsah.get(0))) {
                    obsah = Utils.nactiSoubor(soubor, "utf-8");
                }
                String oddelovac;
                // The separator is taken from the header line alone: ";" if it appears there,
                // otherwise ",".
                if (obsah.get(0).contains(";")) oddelovac = ";";
                else oddelovac = ",";
                List<Vypis> privalin = new ArrayList<Vypis>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                String radek = obsah.get(0);
                // podle hlavičky se rozliší nový a starý formát exportu
                boolean novyFormat = true;
                // Both of the first two header variants are parsed with the same column layout
                // (novyFormat). Only the old uppercase header, matched exactly, selects the other
                // layout.
                if (radek.startsWith("Datum provedení;Datum zaúčtování;Číslo účtu;Název účtu;Kategorie transakce;Číslo protiúčtu;Název protiúčtu;Typ transakce;Zpráva;Poznámka;VS;KS;SS;Zaúčtovaná částka;Měna účtu;Původní částka;Původní měna;Poplatky;Id transakce")) {
                    novyFormat = true;
                } else if (radek.startsWith("Datum provedení;Datum zaúčtování;Číslo účtu;Název účtu;Kategorie transakce;Číslo protiúčtu;Název protiúčtu;Typ transakce;Zpráva;Poznámka;VS;KS;SS;Zaúčtovaná částka;Měna účtu;Původní částka a měna;Původní částka a měna;Poplatek")) {
                    novyFormat = true;
                } else if (radek.equals("DATUM;ČAS;POZNÁMKA;NÁZEV ÚČTU;ČÍSLO ÚČTU;DATUM ODEPSÁNÍ;VALUTA;TYP;KÓD TRANSAKCE;VARIABILNÍ SYMBOL;KONSTANTNÍ SYMBOL;SPECIFICKÝ SYMBOL;ČÁSTKA;POPLATEK;SMĚNA;ZPRÁVA")) {
                    novyFormat = false;
                } else throw new IndexOutOfBoundsException();
                obsah.remove(0);
                Date datumZacatek = null;
                Date datumKonec = null;
                // The sums start at scale 2, so totals keep two decimals even when a statement has
                // no transactions.
                BigDecimal debet = new BigDecimal("0.00");
                BigDecimal kredit = new BigDecimal("0.00");
                BigDecimal pocatecniZustatek = null;
                BigDecimal konecnyZustatek;
                boolean konec = false;
                // The loop repeats until the user enters a parsable balance or cancels. Cancel
                // (null) sets konec, and the file is then skipped, not imported.
                while (!konec) {
                    String vstup = JOptionPane.showInputDialog(null, "Zadejte zůstatek na začátku období výpisu:\n" + soubor.getPath() + "\n\nPři zadání chybného zůstatku bude špatně spočítán zůstatek\nna konci období tohoto výpisu!\n\nZůstatek zadejte jako číslo s max. 2 desetinnými místy,\nnapř. 1234,56 nebo -1234.\n\n", "Zadejte počáteční zůstatek na účtu.", JOptionPane.QUESTION_MESSAGE);
                    if (vstup == null) {
                        konec = true;
                        continue;
                    }
                    try {
                        // The limit is at most 15 digits with 2 decimals, which matches the "12
                        // whole digits" message in the warning below.
                        pocatecniZustatek = Utils.formatujBigDecimal(vstup, 15, 2);
                    } catch (NumberFormatException ex) {
                        JOptionPane.showMessageDialog(null, "Nezadal jste počáteční zůstatek ve správném číselném formátu!\n\nZůstatek zadejte jako číslo s max. 12 celými čísly a max. 2 desetinnými místy,\nnapř. 1234,56 nebo -1234.", "Nesprávný formát počátečního zůstatku!", JOptionPane.WARNING_MESSAGE);
                        continue;
                    }
                    break;
                }
                if (konec)
                    nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu nezadání počátečního zůstatku na účtu.\n");
                else {
                    List<Transakce> seznamTransakci = new ArrayList<Transakce>();
                    // Rows are read up to the first empty line or the end of the file. Anything
                    // after an empty line is ignored.
                    while ((obsah.size() > 0) && (obsah.get(0).length() > 0)) {
                        String[] radekTransakce = parseRadekCSV(obsah.remove(0), oddelovac);
                        // A row whose first field is empty is skipped without creating a
                        // transaction.
                        if (radekTransakce[0].length() == 0) continue;
                        Transakce transakce = new Transakce();
                        if (novyFormat) {
                            Date datumSplatnosti = null;
                            // In this layout, column 0 is the execution date and column 1 the
                            // posting date. An empty date stays null.
                            if (radekTransakce[0].length() > 0) datumSplatnosti = formatDataRB.parse(radekTransakce[0]);
                            Date datumZauctovani = null;
                            if (radekTransakce[1].length() > 0) datumZauctovani = formatDataRB.parse(radekTransakce[1]);
                            String cislo = radekTransakce[5];
                            String cisloProtiuctu = "";
                            String kodBanky = "";
                            // An account without "/" gets an empty number and an empty bank code.
                            // The number is cut to 20 characters before the "0-" prefix is
                            // removed. For example, "0-123456/0800" gives "123456" and "0800".
                            if (cislo.indexOf("/") != -1) cisloProtiuctu = cislo.substring(0, cislo.indexOf("/"));
                            cisloProtiuctu = cisloProtiuctu.length() <= 20 ? cisloProtiuctu : cisloProtiuctu.substring(0, 20);
                            if (cisloProtiuctu.startsWith("0-")) cisloProtiuctu = cisloProtiuctu.substring(2);
                            if (cislo.indexOf("/") != -1) kodBanky = cislo.substring(cislo.indexOf("/") + 1);
                            // Bank codes longer than 4 characters keep their last 4 characters.
                            kodBanky = kodBanky.length() <= 4 ? kodBanky : kodBanky.substring(kodBanky.length() - 4);
                            // Text fields are cut to fixed lengths: 50 for the counterparty name,
                            // 100 for the notes and description, and 35 for the label.
                            String nazevProtiuctu = radekTransakce[6].substring(0, radekTransakce[6].length() <= 50 ? radekTransakce[6].length() : 50);
                            String systemovyPopis = radekTransakce[7].substring(0, radekTransakce[7].length() <= 100 ? radekTransakce[7].length() : 100);
                            String poznamka = radekTransakce[9].substring(0, radekTransakce[9].length() <= 100 ? radekTransakce[9].length() : 100);
                            String poznamka2 = radekTransakce[8].substring(0, radekTransakce[8].length() <= 100 ? radekTransakce[8].length() : 100);
                            long varSymb = 0;
                            // A non-numeric symbol throws NumberFormatException, and the whole
                            // file is rejected as invalid format.
                            if (radekTransakce[10].length() > 0) varSymb = Long.parseLong(radekTransakce[10]);
                            long varSymb2 = 0;
                            int konstSymb = 0;
                            if (radekTransakce[11].length() > 0) konstSymb = Integer.parseInt(radekTransakce[11]);
                            long specSymb = 0;
                            if (radekTransakce[12].length() > 0) specSymb = Long.parseLong(radekTransakce[12]);
                            BigDecimal castka;
                            // Spaces used as thousands separators are removed before parsing. When
                            // the posted amount is empty, the fee column (17) is used, and 0 if
                            // both are empty.
                            if (radekTransakce[13].length() > 0) castka = Utils.formatujBigDecimal(radekTransakce[13].replace(" ", ""), 15, 2);
                            else if (radekTransakce[17].length() > 0) castka = Utils.formatujBigDecimal(radekTransakce[17].replace(" ", ""), 15, 2);
                            else castka = Utils.formatujBigDecimal("0", 15, 2);
                            String kodMeny = radekTransakce[14].length() > 0 ? radekTransakce[14] : "CZK";
                            // Any currency that is not a 3-letter code falls back to CZK.
                            if (kodMeny.length() != 3) kodMeny = "CZK";
                            String oznaceni = null;
                            // Column 18 is read only when the row has it, because the second
                            // new-format header variant has fewer columns.
                            if (radekTransakce.length >= 19) oznaceni = radekTransakce[18].substring(0, radekTransakce[18].length() <= 35 ? radekTransakce[18].length() : 35);
                            String storno = "";
                            transakce.setCisloProtiuctu(cisloProtiuctu);
                            transakce.setKodBanky(kodBanky);
                            transakce.setNazevProtiuctu(nazevProtiuctu);
                            transakce.setCastka(castka);
                            transakce.setKodMeny(kodMeny);
                            transakce.setKodMenyProtiuctu(kodMeny);
                            transakce.setVarSymb(varSymb);
                            transakce.setVarSymb2(varSymb2);
                            transakce.setKonstSymb(konstSymb);
                            transakce.setSpecSymb(specSymb);
                            transakce.setDatumSplatnosti(datumSplatnosti);
                            transakce.setDatumZauctovani(datumZauctovani);
                            transakce.setPoznamka(poznamka);
                            transakce.setPoznamka2(poznamka2);
                            transakce.setSystemovyPopis(systemovyPopis);
                            transakce.setStorno(storno);
                            transakce.setOznaceni(oznaceni);
                        } else {
                            // In the old layout, the columns run: note, name, account, the two
                            // dates, type, transaction code, symbols, and then the amount columns
                            // 12 to 15.
                            String poznamka = radekTransakce[2].substring(0, radekTransakce[2].length() <= 100 ? radekTransakce[2].length() : 100);
                            String nazevProtiuctu = radekTransakce[3].substring(0, radekTransakce[3].length() <= 50 ? radekTransakce[3].length() : 50);
                            String cislo = radekTransakce[4];
                            String cisloProtiuctu = "";
                            String kodBanky = "";
                            if (cislo.indexOf("/") != -1) cisloProtiuctu = cislo.substring(0, cislo.indexOf("/"));
                            cisloProtiuctu = cisloProtiuctu.length() <= 20 ? cisloProtiuctu : cisloProtiuctu.substring(0, 20);
                            if (cisloProtiuctu.startsWith("0-")) cisloProtiuctu = cisloProtiuctu.substring(2);
                            if (cislo.indexOf("/") != -1) kodBanky = cislo.substring(cislo.indexOf("/") + 1);
                            kodBanky = kodBanky.length() <= 4 ? kodBanky : kodBanky.substring(kodBanky.length() - 4);
                            Date datumSplatnosti = null;
                            if (radekTransakce[5].length() > 0) datumSplatnosti = formatDataRB.parse(radekTransakce[5]);
                            Date datumZauctovani = null;
                            if (radekTransakce[6].length() > 0) datumZauctovani = formatDataRB.parse(radekTransakce[6]);
                            String systemovyPopis = radekTransakce[7].substring(0, radekTransakce[7].length() <= 100 ? radekTransakce[7].length() : 100);
                            String oznaceni = radekTransakce[8].substring(0, radekTransakce[8].length() <= 35 ? radekTransakce[8].length() : 35);
                            long varSymb = 0;
                            if (radekTransakce[9].length() > 0) varSymb = Long.parseLong(radekTransakce[9]);
                            long varSymb2 = 0;
                            int konstSymb = 0;
                            if (radekTransakce[10].length() > 0) konstSymb = Integer.parseInt(radekTransakce[10]);
                            long specSymb = 0;
                            if (radekTransakce[11].length() > 0) specSymb = Long.parseLong(radekTransakce[11]);
                            BigDecimal castka;
                            // The first non-empty one of the columns for amount, fee, exchange and
                            // message is used as the amount. Currency is always CZK in this
                            // layout.
                            if (radekTransakce[12].length() > 0) castka = Utils.formatujBigDecimal(radekTransakce[12].replace(" ", ""), 15, 2);
                            else if (radekTransakce[13].length() > 0) castka = Utils.formatujBigDecimal(radekTransakce[13].replace(" ", ""), 15, 2);
                            else if (radekTransakce[14].length() > 0) castka = Utils.formatujBigDecimal(radekTransakce[14].replace(" ", ""), 15, 2);
                            else if (radekTransakce[15].length() > 0) castka = Utils.formatujBigDecimal(radekTransakce[15].replace(" ", ""), 15, 2);
                            else castka = Utils.formatujBigDecimal("0", 15, 2);
                            String poznamka2 = "";
                            String storno = "";
                            String kodMeny = "CZK";
                            transakce.setCisloProtiuctu(cisloProtiuctu);
                            transakce.setKodBanky(kodBanky);
                            transakce.setNazevProtiuctu(nazevProtiuctu);
                            transakce.setCastka(castka);
                            transakce.setKodMeny(kodMeny);
                            transakce.setKodMenyProtiuctu(kodMeny);
                            transakce.setVarSymb(varSymb);
                            transakce.setVarSymb2(varSymb2);
                            transakce.setKonstSymb(konstSymb);
                            transakce.setSpecSymb(specSymb);
                            transakce.setDatumSplatnosti(datumSplatnosti);
                            transakce.setDatumZauctovani(datumZauctovani);
                            transakce.setPoznamka(poznamka);
                            transakce.setPoznamka2(poznamka2);
                            transakce.setSystemovyPopis(systemovyPopis);
                            transakce.setStorno(storno);
                            transakce.setOznaceni(oznaceni);
                        }
                        transakce.setVypis(vypis);
                        seznamTransakci.add(transakce);
                    }
                    vypis.setTransakceList(seznamTransakci);
                    for (Transakce t : seznamTransakci) {
                        // Negative amounts go into debet and all others into kredit, so debet is
                        // zero or negative.
                        if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) debet = debet.add(t.getCastka());
                        else kredit = kredit.add(t.getCastka());
                        if (t.getDatumSplatnosti() != null) {
                            // The statement period spans the earliest and latest of both the
                            // execution and the posting dates of all transactions.
                            if (datumZacatek == null) datumZacatek = t.getDatumSplatnosti();
                            else if (t.getDatumSplatnosti().before(datumZacatek)) datumZacatek = t.getDatumSplatnosti();
                            if (datumKonec == null) datumKonec = t.getDatumSplatnosti();
                            else if (t.getDatumSplatnosti().after(datumKonec)) datumKonec = t.getDatumSplatnosti();
                        }
                        if (t.getDatumZauctovani() != null) {
                            if (datumZacatek == null) datumZacatek = t.getDatumZauctovani();
                            else if (t.getDatumZauctovani().before(datumZacatek)) datumZacatek = t.getDatumZauctovani();
                            if (datumKonec == null) datumKonec = t.getDatumZauctovani();
                            else if (t.getDatumZauctovani().after(datumKonec)) datumKonec = t.getDatumZauctovani();
                        }
                    }
                    // debet is already negative, so adding both sums gives the balance. For
                    // example, 1000.00 + (-250.00) + 100.00 = 850.00.
                    konecnyZustatek = pocatecniZustatek.add(debet).add(kredit);
                    // When no transaction has a date, the period is set to today, so both period
                    // dates are always non-null.
                    if (datumZacatek == null) {
                        datumZacatek = new Date();
                        datumKonec = datumZacatek;
                    }
                    vypis.setDatumZacatek(datumZacatek);
                    vypis.setDatumKonec(datumKonec);
                    vypis.setDebet(debet);
                    vypis.setKredit(kredit);
                    vypis.setPocatecniZustatek(pocatecniZustatek);
                    vypis.setKonecnyZustatek(konecnyZustatek);
                    privalin.add(vypis);
                    // je výpis již naimportován?
                    boolean naimportovano = false;
                    // A statement with a matching period and account is treated as probably
                    // already imported.
                    List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                    if (!naimportovanePrivalin.isEmpty()) naimportovano = true;
                    if (naimportovano) {
                        Object[] options = {" Naimportovat ", "Přeskočit"};
                        // Closing the dialog (default case) leaves naimportovano true, so the file
                        // is skipped silently, without a line in the report.
                        switch (JOptionPane.showOptionDialog(null, "Soubor " + soubor.getPath() + "\nuž byl pravděpodobně dříve naimportován.\nChcete ho nyní naimportovat nebo přeskočit?", "Naimportovat nebo přeskočit soubor?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1])) {
                            case 0:
                                naimportovano = false;
                                break;
                            case 1:
                                naimportovano = true;
                                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                                break;
                            default:
                                break;
                        }
                    }
                    if (!naimportovano) {
                        // The list holds only this file's statement, so each file is saved on its
                        // own. A PersistenceException here rejects only this file.
                        Vypis.pridejPrivalin(privalin);
                        pocetVypisu++;
                        pocetTransakci += vypis.getTransakceList().size();
                    }
                }
            } catch (IOException ex) {
                // The IOException's message is logged as is, and the user sees only a generic
                // read-error line.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (NumberFormatException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }

}
