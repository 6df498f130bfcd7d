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

public class Import {

    /**
     * Imports each exported file in the semicolon- or comma-separated list as one statement
     * (Vypis) of the given account. It returns {number of imported statements, number of imported
     * transactions, text listing the skipped files with their reasons}. A failure in one file is
     * caught per file, so the remaining files are still processed.
     */
    public static String[] parsujAirBank(String soubory, Ucet ucet) {
        SimpleDateFormat formatDataAB = new SimpleDateFormat("dd/MM/yyyy");
        List<File> files = rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        int pocetVypisu = 0;
        int pocetTransakci = 0;
        for (File soubor : files) {
            // Counts the lines consumed so far. The format-error log reports it as the line where
            // the file failed.
            int chybnyRadek = 0;
            try {
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
                String oddelovac;
                // The delimiter is guessed from the header line only. Every record is then split
                // with that same delimiter.
                if (obsah.get(0).contains(";")) {
                    oddelovac = ";";
                } else {
                    oddelovac = ",";
                }
                List<Vypis> privalin1 = new ArrayList<Vypis>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                String radek1 = obsah.get(0);
                if (!(radek1.startsWith("\"Datum provedení\";\"Směr úhrady\";\"Typ úhrady\";\"Skupina plateb\";\"Měna účtu\";\"Částka v měně účtu\";\"Poplatek v měně účtu\";\"Původní měna úhrady\";\"Původní částka úhrady\";\"Název protistrany\";\"Číslo účtu protistrany\";\"Název účtu protistrany\";\"Variabilní symbol\";\"Konstantní symbol\";\"Specifický symbol\";\"Zdrojová obálka\";\"Cílová obálka\";\"Poznámka pro mne\";\"Zpráva pro příjemce\";\"Poznámka k úhradě\";\"Název karty\";\"Číslo karty\";\"Držitel karty\";\"Úhrada mobilem\";\"Obchodní místo\";\"Směnný kurz\";\"Odesílatel poslal\";\"Poplatky jiných bank\";\"Datum a čas zadání\";\"Datum splatnosti\";\"Datum schválení\";\"Datum zaúčtování\";\"Referenční číslo\";\"Způsob zadání\";\"Zadal\";\"Zaúčtováno\";\"Pojmenování příkazu\";\"Název, adresa a stát protistrany\";\"Název, adresa a stát banky protistrany\";\"Typ poplatku\";\"Účel úhrady\";\"Zvláštní pokyny k úhradě\";\"Související úhrady\";\"Další identifikace úhrady\";\"Způsob úhrady\"")
                        || radek1.startsWith("\"Datum provedení\";\"Směr úhrady\";\"Typ úhrady\";\"Kategorie plateb\";\"Měna účtu\";\"Částka v měně účtu\";\"Poplatek v měně účtu\";\"Původní měna úhrady\";\"Původní částka úhrady\";\"Název protistrany\";\"Číslo účtu protistrany\";\"Název účtu protistrany\";\"Variabilní symbol\";\"Konstantní symbol\";\"Specifický symbol\";\"Zdrojová obálka\";\"Cílová obálka\";\"Poznámka pro mne\";\"Zpráva pro příjemce\";\"Poznámka k úhradě\";\"Název karty\";\"Číslo karty\";\"Držitel karty\";\"Úhrada mobilem\";\"Obchodní místo\";\"Směnný kurz\";\"Odesílatel poslal\";\"Poplatky jiných bank\";\"Datum a čas zadání\";\"Datum splatnosti\";\"Datum schválení\";\"Datum zaúčtování\";\"Referenční číslo\";\"Způsob zadání\";\"Zadal\";\"Zaúčtováno\";\"Pojmenování příkazu\";\"Název, adresa a stát protistrany\";\"Název, adresa a stát banky protistrany\";\"Typ poplatku\";\"Účel úhrady\";\"Zvláštní pokyny k úhradě\";\"Související úhrady\";\"Další identifikace úhrady\";\"Způsob úhrady\"")
                        || radek1.startsWith("\"Datum provedení\";\"Směr úhrady\";\"Typ úhrady\";\"Kategorie plateb\";\"Měna účtu\";\"Částka v měně účtu\";\"Poplatek v měně účtu\";\"Původní měna úhrady\";\"Původní částka úhrady\";\"Název protistrany\";\"Číslo účtu protistrany\";\"Název účtu protistrany\";\"Variabilní symbol\";\"Konstantní symbol\";\"Specifický symbol\";\"Zdrojová obálka\";\"Cílová obálka\";\"Poznámka pro mne\";\"Zpráva pro příjemce\";\"Poznámka k úhradě\";\"Název karty\";\"Číslo karty\";\"Držitel karty\";\"Název zařízení\";\"Obchodní místo\";\"Směnný kurz\";\"Odesílatel poslal\";\"Poplatky jiných bank\";\"Datum a čas zadání\";\"Datum splatnosti\";\"Datum schválení\";\"Datum zaúčtování\";\"Referenční číslo\";\"Způsob zadání\";\"Zadal\";\"Zaúčtováno\";\"Pojmenování příkazu\";\"Název, adresa a stát protistrany\";\"Název, adresa a stát banky protistrany\";\"Typ poplatku\";\"Účel úhrady\";\"Zvláštní pokyny k úhradě\";\"Související úhrady\";\"Další identifikace úhrady\";\"Způsob úhrady\""))) {
                    // A header that matches none of the three accepted column layouts is thrown as
                    // IndexOutOfBoundsException. That routes it to the same invalid-format handler
                    // as a truncated record.
                    throw new IndexOutOfBoundsException();
                }
                obsah.remove(0);
                chybnyRadek++;
                Date datumZacatek = null;
                Date datumKonec = null;
                BigDecimal debet = new BigDecimal("0.00");
                BigDecimal kredit = new BigDecimal("0.00");
                BigDecimal pocatecniZustatek = null;
                BigDecimal konecnyZustatek = null;
                boolean konec = false;
                // Asks until a parsable opening balance is entered. Cancel (null) sets konec and
                // skips the file. Invalid input shows a warning and asks again.
                while (true) {
                    String vstup = JOptionPane.showInputDialog(null, "Zadejte zůstatek na začátku období výpisu:\n"
                            + soubor.getPath() + "\n\nPři zadání chybného zůstatku bude špatně spočítán zůstatek\nna konci období tohoto výpisu!\n\nZůstatek zadejte jako číslo s max. 2 desetinnými místy,\nnapř. 1234,56 nebo -1234.\n\n",
                            "Zadejte počáteční zůstatek na účtu.", JOptionPane.QUESTION_MESSAGE);
                    if (vstup == null) {
                        konec = true;
                        break;
                    }
                    try {
                        // Allows at most 15 digits in total with 2 decimal places, i.e. 12 integer
                        // digits, as the warning text says.
                        pocatecniZustatek = Utils.formatujBigDecimal(vstup, 15, 2);
                        break;
                    } catch (NumberFormatException ex) {
                        JOptionPane.showMessageDialog(null,
                                "Nezadal jste počáteční zůstatek ve správném číselném formátu!\n\n"
                                + "Zůstatek zadejte jako číslo s max. 12 celými čísly a max. 2 desetinnými místy,\n"
                                + "např. 1234,56 nebo -1234.",
                                "Nesprávný formát počátečního zůstatku!",
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
                if (konec) {
                    nezpracovaneSoubory.append("Soubor " + soubor.getPath() + " nemohl být naimportován "
                            + "z důvodu nezadání počátečního zůstatku na účtu.\n");
                } else {
                    List<Transakce> seznamTransakci = new ArrayList<Transakce>();
                    // Records end at the first empty line or at end of file. Anything after an
                    // empty line is ignored.
                    while (obsah.size() > 0 && obsah.get(0).length() > 0) {
                        String radek = obsah.remove(0);
                        chybnyRadek++;
                        // A quoted field may contain line breaks. Following lines are joined with
                        // a space until one ends with ";" or a quote. If the file ends mid-record,
                        // get(0) throws IndexOutOfBoundsException and the file is rejected as
                        // invalid.
                        if (!radek.endsWith(";") && !radek.endsWith("\"")) { //záznam pokračuje na dalších řádcích
                            while (!obsah.get(0).endsWith(";") && !obsah.get(0).endsWith("\"")) { //připojuje řádky až po ten, kterým záznam končí
                                String dalsiRadek = obsah.remove(0);
                                chybnyRadek++;
                                radek += " " + dalsiRadek;
                            }
                            String dalsiRadek = obsah.remove(0);
                            chybnyRadek++;
                            radek += " " + dalsiRadek;
                        }
                        String[] radekTransakce = parseRadekCSV(radek, oddelovac);
                        // Rows with an empty first column (execution date) are skipped and produce
                        // no transaction.
                        if (radekTransakce[0].length() == 0) {
                            continue;
                        }
                        Transakce transakce = new Transakce();
                        Date datumZauctovani = null;
                        if (radekTransakce[0].length() > 0) { //datum provedení
                            datumZauctovani = formatDataAB.parse(radekTransakce[0]);
                        } else if (radekTransakce[31].length() > 0) { //datum zaúčtování
                            datumZauctovani = formatDataAB.parse(radekTransakce[31]);
                        }
                        Date datumSplatnosti = null;
                        // The due date falls back to the posting date when column 29 is empty.
                        // This gives every kept transaction both dates.
                        if (radekTransakce[29].length() > 0) { //datum splatnosti
                            datumSplatnosti = formatDataAB.parse(radekTransakce[29]);
                        } else {
                            datumSplatnosti = datumZauctovani;
                        }
                        String cislo = radekTransakce[10];
                        String cisloProtiuctu = "";
                        String kodBanky = "";
                        // Splits "prefix-number/bank" at the slash. For example,
                        // "0-123456789/0800" gives account "123456789" and bank code "0800". The
                        // leading "0-" prefix is dropped only after cutting to 20 characters.
                        // Without a slash, both parts are empty.
                        cisloProtiuctu = cislo.indexOf("/") != -1 ? cislo.substring(0, cislo.indexOf("/")) : "";
                        cisloProtiuctu = cisloProtiuctu.length() <= 20 ? cisloProtiuctu : cisloProtiuctu.substring(0, 20);
                        if (cisloProtiuctu.startsWith("0-")) {
                            cisloProtiuctu = cisloProtiuctu.substring(2);
                        }
                        kodBanky = cislo.indexOf("/") != -1 ? cislo.substring(cislo.indexOf("/") + 1) : "";
                        // An over-long bank code keeps its last 4 characters, not its first.
                        kodBanky = kodBanky.length() <= 4 ? kodBanky : kodBanky.substring(kodBanky.length() - 4);
                        // Text fields are cut to fixed maxima: 50 for names, 100 for descriptions
                        // and notes, 35 for the reference. The counterparty name falls back to the
                        // account name in column 11 when column 9 is empty.
                        String nazevProtiuctu = radekTransakce[9].substring(0, (radekTransakce[9].length() <= 50 ? radekTransakce[9].length() : 50));
                        if ((nazevProtiuctu.length() == 0)) {
                            nazevProtiuctu = radekTransakce[11].substring(0, (radekTransakce[11].length() <= 50 ? radekTransakce[11].length() : 50));
                        }
                        String systemovyPopis = radekTransakce[2].substring(0, (radekTransakce[2].length() <= 100 ? radekTransakce[2].length() : 100));
                        String poznamka = radekTransakce[17].substring(0, (radekTransakce[17].length() <= 100 ? radekTransakce[17].length() : 100));
                        String poznamka2 = radekTransakce[18].substring(0, (radekTransakce[18].length() <= 100 ? radekTransakce[18].length() : 100));
                        String zpravaAv = radekTransakce[19].substring(0, (radekTransakce[19].length() <= 100 ? radekTransakce[19].length() : 100));
                        // The card number is appended to the note, after ", " if a note already
                        // exists. The result is cut to 100 characters again, so the card number
                        // may be partly lost.
                        if (radekTransakce[21].length() > 0) { //přidat k poznámce číslo karty
                            if (poznamka.length() == 0) {
                                poznamka += radekTransakce[21];
                            } else {
                                poznamka += ", " + radekTransakce[21];
                            }
                            poznamka = poznamka.substring(0, (poznamka.length() <= 100 ? poznamka.length() : 100));
                        }
                        long varSymb = 0;
                        if (radekTransakce[12].length() > 0) {
                            // A non-numeric or over-long symbol throws NumberFormatException and
                            // rejects the whole file, not just the row.
                            varSymb = Long.parseLong(radekTransakce[12]);
                        }
                        long varSymb2 = 0;
                        int konstSymb = 0;
                        if (radekTransakce[13].length() > 0) {
                            // Only the first 4 characters of the constant symbol are used. For
                            // example, "03081" becomes 308.
                            if (radekTransakce[13].length() > 4) {
                                konstSymb = Integer.parseInt(radekTransakce[13].substring(0, 4));
                            } else {
                                konstSymb = Integer.parseInt(radekTransakce[13]);
                            }
                        }
                        long specSymb = 0;
                        if (radekTransakce[14].length() > 0) {
                            specSymb = Long.parseLong(radekTransakce[14]);
                        }

                        BigDecimal castka;
                        if (radekTransakce[5].length() > 0) {
                            // Spaces used as thousands separators are removed first, so "-1
                            // 234,50" parses as -1234,50. When the amount column is empty, the fee
                            // column is used instead, and then zero.
                            castka = Utils.formatujBigDecimal(radekTransakce[5].replace(" ", ""), 15, 2);
                        } else if (radekTransakce[6].length() > 0) {
                            castka = Utils.formatujBigDecimal(radekTransakce[6].replace(" ", ""), 15, 2);
                        } else {
                            castka = Utils.formatujBigDecimal("0", 15, 2);
                        }
                        // Any currency value that is not exactly 3 characters falls back to "CZK".
                        // The same code is stored for the counterparty currency.
                        String kodMeny = radekTransakce[4].length() > 0 ? radekTransakce[4] : "CZK";
                        if (kodMeny.length() != 3) {
                            kodMeny = "CZK";
                        }
                        String oznaceni = radekTransakce[32].substring(0, (radekTransakce[32].length() <= 35 ? radekTransakce[32].length() : 35));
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
                        transakce.setZpravaAv(zpravaAv);
                        transakce.setSystemovyPopis(systemovyPopis);
                        transakce.setStorno(storno);
                        transakce.setOznaceni(oznaceni);
                        transakce.setVypis(vypis);

                        seznamTransakci.add(transakce);
                    }
                    vypis.setTransakceList(seznamTransakci);
                    // Negative amounts accumulate in debet and the others in kredit. So debet is
                    // zero or negative, and kredit is zero or positive.
                    for (Transakce t : seznamTransakci) {
                        if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) {
                            debet = debet.add(t.getCastka());
                        } else {
                            kredit = kredit.add(t.getCastka());
                        }
                        // The statement period spans the earliest and latest of both the due and
                        // posting dates across all transactions.
                        if (t.getDatumSplatnosti() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().before(datumZacatek)) {
                                datumZacatek = t.getDatumSplatnosti();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().after(datumKonec)) {
                                datumKonec = t.getDatumSplatnosti();
                            }
                        }
                        if (t.getDatumZauctovani() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().before(datumZacatek)) {
                                datumZacatek = t.getDatumZauctovani();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().after(datumKonec)) {
                                datumKonec = t.getDatumZauctovani();
                            }
                        }
                    }
                    // The closing balance is derived, not read from the file. Because debet is
                    // already negative, it is added rather than subtracted. For example, 1000.00 +
                    // (-300.00) + 500.00 = 1200.00. A wrong opening balance shifts the result by
                    // the same amount.
                    konecnyZustatek = pocatecniZustatek.add(debet).add(kredit);
                    // A file with no dated transactions gets today as both the start and end of
                    // the period.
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

                    privalin1.add(vypis);
                    boolean naimportovano = false;
                    // A statement already stored for this account and period counts as a probable
                    // duplicate. The user decides, with "Přeskočit" preselected. A dialog closed
                    // without a choice returns neither option, so the file is skipped without a
                    // message.
                    List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                    if (!naimportovanePrivalin.isEmpty()) {
                        naimportovano = true;
                    }
                    if (naimportovano) {
                        Object[] options = {" Naimportovat ", "Přeskočit"};
                        int n = JOptionPane.showOptionDialog(null,
                                "Soubor " + soubor.getPath() + "\nuž byl pravděpodobně dříve naimportován."
                                + "\nChcete ho nyní naimportovat nebo přeskočit?",
                                "Naimportovat nebo přeskočit soubor?",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                options,
                                options[1]);
                        switch (n) {
                            case JOptionPane.YES_OPTION:
                                naimportovano = false;
                                break;
                            case JOptionPane.NO_OPTION:
                                naimportovano = true;
                                nezpracovaneSoubory.append("Soubor " + soubor.getPath() + " nebyl naimportován, "
                                        + "protože už mohl být naimportován dříve.\n");
                                break;
                        }
                    }
                    if (!naimportovano) {
                        // The list holds only this file's statement. Counters grow only after
                        // pridejPrivalin returns. A PersistenceException therefore leaves this file
                        // uncounted and reported.
                        Vypis.pridejPrivalin(privalin1);
                        pocetVypisu++;
                        pocetTransakci += vypis.getTransakceList().size();
                    }
                }
            } catch (IOException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                        "Chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor " + soubor.getPath()
                        + " nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                        "Chyba při importu souboru " + soubor.getPath(),
                        "Neplatný formát souboru (řádek" + chybnyRadek + ")!");
                nezpracovaneSoubory.append("Soubor " + soubor.getPath() + " nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (NumberFormatException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                        "Chyba při importu souboru " + soubor.getPath(),
                        "Neplatný formát souboru (řádek " + chybnyRadek + ")!");
                nezpracovaneSoubory.append("Soubor " + soubor.getPath() + " nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                        "Chyba při importu souboru " + soubor.getPath(),
                        "Neplatný formát souboru (řádek " + chybnyRadek + ")!");
                nezpracovaneSoubory.append("Soubor " + soubor.getPath() + " nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                        "Databázová chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor " + soubor.getPath() + " nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        // The counts are returned as strings alongside the skip report. The order of the three
        // entries is the contract with the caller.
        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }
}
