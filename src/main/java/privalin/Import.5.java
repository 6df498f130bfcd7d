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
 * Imports mBank statement exports (CSV separated by semicolons, windows-1250) into Vypis and
 * Transakce entities. Every file is handled on its own: a failure is logged, noted in the report
 * and the loop moves on to the next file.
 */
public class Import {
    
    /**
     * Returns three strings: the number of imported statements, the number of imported
     * transactions, and a text listing each skipped file with its reason. Each file yields at most
     * one Vypis.
     */
    public static String[] parsujMBank (String soubory, Ucet ucet){
        List<File> files = rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        int pocetVypisu = 0;
        int pocetTransakci = 0;
        for (File soubor: files) {
            try {
                // A new formatter is made for every file because line 86 swaps it for the
                // transaction date pattern.
                SimpleDateFormat formatDataMBank = new SimpleDateFormat("dd.MM.yyyy");
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
                List<Vypis> privalin = new ArrayList<>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                
                //detekuj mBank
                if (!obsah.get(0).startsWith("BRE Bank S.A.") && !obsah.get(0).startsWith("mBank S.A.")) {throw new IndexOutOfBoundsException();}
                
                while (!obsah.isEmpty() && !obsah.get(0).startsWith("#Za období")) obsah.remove(0);

                // Each section header is skipped and the value row after it is read. If the marker
                // is never found, the list is empty and remove(0) throws
                // IndexOutOfBoundsException, so the file is reported as an invalid format.
                obsah.remove(0); //hlavicka
                String[] radek = parseRadekCSV(obsah.remove(0), ";");
                Date datumZacatek = formatDataMBank.parse(radek[0]);
                Date datumKonec = formatDataMBank.parse(radek[1]);

                while (!obsah.isEmpty() && !obsah.get(0).startsWith("#Měna")) obsah.remove(0);

                obsah.remove(0); //hlavicka
                // Only the first three characters are kept as the currency code, e.g. "CZK".
                String mena = (parseRadekCSV(obsah.remove(0), ";")[0]).substring(0,3);

                while (!obsah.isEmpty() && !obsah.get(0).startsWith("#Přehled obratů")) obsah.remove(0);

                obsah.remove(0); //hlavicka
                radek = parseRadekCSV(obsah.remove(0), ";");
                // The last four characters of the amount cell are cut off and inner spaces
                // removed. For example, "1 234,50 CZK" becomes "1234,50" before it is turned into
                // a number with 15 digits and scale 2.
                BigDecimal kredit = Utils.formatujBigDecimal(radek[2].substring(0,radek[2].length()-4).replace(" ", ""), 15, 2);

                radek = parseRadekCSV(obsah.remove(0), ";");
                BigDecimal debet = Utils.formatujBigDecimal(radek[2].substring(0,radek[2].length()-4).replace(" ", ""), 15, 2);
                // The debit total is stored as a negative value.
                debet = debet.negate();

                obsah.remove(0); //hlavicka
                obsah.remove(0); //prazdny
                radek = parseRadekCSV(obsah.remove(0), ";");
                BigDecimal pocatecniZustatek = null, konecnyZustatek = null;
                // A balance row sets only the first balance label it finds. At this point either
                // balance is enough; both must be set by the check after the transactions (line
                // 279).
                for (int i = 0; i < radek.length; i ++){
                    if (radek[i].startsWith("#Počáteční zůstatek")) {
                        pocatecniZustatek = Utils.formatujBigDecimal(radek[i+1].substring(0,radek[i+1].length()-4).replace(" ", ""), 15, 2);
                        break;
                    }
                    else if (radek[i].startsWith("#Konečný zůstatek")) {
                        konecnyZustatek = Utils.formatujBigDecimal(radek[i+1].substring(0,radek[i+1].length()-4).replace(" ", ""), 15, 2);
                        break;
                    }
                }
                if (pocatecniZustatek == null && konecnyZustatek == null) {throw new IndexOutOfBoundsException();}

                vypis.setDatumZacatek(datumZacatek);
                vypis.setDatumKonec(datumKonec);
                vypis.setDebet(debet);
                vypis.setKredit(kredit);
                
                obsah.remove(0); //prazdny
                String hlavicka = obsah.remove(0); //hlavicka
                // The first header column decides the date order. With "uskutečnění" the due date
                // comes first; with "zaúčtování" the two date columns are swapped (line 91).
                if (!hlavicka.startsWith("#Datum uskutečnění transakce") &&  !hlavicka.startsWith("#Datum zaúčtování transakce")) {throw new IndexOutOfBoundsException();}
                List<Transakce> seznamTransakci = new ArrayList<>();
                // Transaction dates are parsed as dd-MM-yyyy after dots are replaced, so both
                // "01.02.2020" and "01-02-2020" are accepted.
                formatDataMBank = new SimpleDateFormat("dd-MM-yyyy");
                // Transactions run up to the first empty line or the end of the file. An empty
                // date cell leaves that date null.
                while (obsah.size() > 0 && obsah.get(0).length() > 0){
                    Transakce transakce = new Transakce();
                    String[] radekTransakce = parseRadekCSV(obsah.remove(0), ";");
                    int indexSplatnosti = 0, indexZauctovani = 1;
                    if (hlavicka.startsWith("#Datum zaúčtování transakce")) {
                        indexSplatnosti = 1;
                        indexZauctovani = 0;
                    }
                    Date datumSplatnosti = null;
                    if (radekTransakce[indexSplatnosti].length() > 0)
                        datumSplatnosti = formatDataMBank.parse(radekTransakce[indexSplatnosti].replace(".", "-").trim());
                    Date datumZauctovani = null;
                    if (radekTransakce[indexZauctovani].length() > 0)
                        datumZauctovani = formatDataMBank.parse(radekTransakce[indexZauctovani].replace(".", "-").trim());
                    String zpravaAv = "", systemovyPopis = "", poznamka = "", poznamka2 = "";
                    String nazevProtiuctu = "", cisloProtiuctu = "", kodBanky = "";
                    BigDecimal castka = null;
                    int konstSymb = 0;
                    long varSymb = 0, varSymb2 = 0, specSymb = 0;
                    // Older layout with six or fewer columns: every detail is packed into column 2
                    // at fixed offsets, and the amount is in column 3.
                    if (radekTransakce.length <= 6){
                        zpravaAv = radekTransakce[2].substring(0, (radekTransakce[2].length() < 200)?radekTransakce[2].length():200).trim();
                        int indexKS;
                        // Text before "KS:" is split at the first two commas into the system
                        // description, the note and the second note. Without "KS:" the whole cell
                        // is used.
                        if (radekTransakce[2].contains("KS:")) indexKS = radekTransakce[2].indexOf("KS:");
                        else indexKS = radekTransakce[2].length();
                        int indexPrvniCarky = radekTransakce[2].substring(0, indexKS).indexOf(",");
                        if (indexPrvniCarky != -1) {
                            systemovyPopis = radekTransakce[2].substring(0, indexPrvniCarky).trim();
                            systemovyPopis = systemovyPopis.substring(0, (systemovyPopis.length() < 100)?systemovyPopis.length():100).trim();
                            int indexDruheCarky = radekTransakce[2].substring(indexPrvniCarky+1, indexKS).indexOf(",");
                            if (indexDruheCarky != -1){
                                indexDruheCarky = indexPrvniCarky + 1 + indexDruheCarky;
                                poznamka = radekTransakce[2].substring(indexPrvniCarky+1, indexDruheCarky).trim();
                                poznamka = poznamka.substring(0, (poznamka.length() < 100)?poznamka.length():100).trim();
                                poznamka2 = radekTransakce[2].substring(indexDruheCarky+1, indexKS).trim();
                                poznamka2 = poznamka2.substring(0, (poznamka2.length() < 100)?poznamka2.length():100).trim();
                            }
                            else {
                                poznamka = radekTransakce[2].substring(indexPrvniCarky+1, indexKS).trim();
                                poznamka = poznamka.substring(0, (poznamka.length() < 100)?poznamka.length():100).trim();
                            }
                        }
                        else {
                            systemovyPopis = radekTransakce[2].substring(0, indexKS).trim();
                            systemovyPopis = systemovyPopis.substring(0, (systemovyPopis.length() < 100)?systemovyPopis.length():100).trim();
                        }
                        if (indexKS != radekTransakce[2].length()){
                            // Fixed offsets from "KS:": the constant symbol is 4 characters at +3,
                            // the variable symbol is 10 at +11, and the specific symbol is 10 at
                            // +25. The counter-account name runs from +36 up to the account
                            // number. A layout that differs throws NumberFormatException or
                            // IndexOutOfBoundsException, and the file is rejected.
                            konstSymb = Integer.parseInt(radekTransakce[2].substring(indexKS+3, indexKS+7).trim());
                            int indexVS = indexKS+11;
                            varSymb = Long.parseLong(radekTransakce[2].substring(indexVS, indexVS+10).trim());
                            varSymb2 = varSymb; // původní soubor MBANKu neobsahuje VS2
                            int indexSS = indexVS+14;
                            specSymb = Long.parseLong(radekTransakce[2].substring(indexSS, indexSS+10).trim());
                            // The cell ends with "prefix(6) number/bank(4)". The prefix starts 18
                            // characters before the bank code. The number is parsed as a long, so
                            // leading zeros are removed. A prefix of zero is left out; otherwise
                            // the result is "prefix-number".
                            int indexKoduBanky = radekTransakce[2].length()-4;
                            kodBanky = radekTransakce[2].substring(indexKoduBanky, indexKoduBanky+4);
                            int indexCislaProtiuctu = indexKoduBanky-18;
                            int predcisli = Integer.valueOf(radekTransakce[2].substring(indexCislaProtiuctu, indexCislaProtiuctu+6).trim());
                            cisloProtiuctu = String.valueOf(Long.parseLong(radekTransakce[2].substring(indexCislaProtiuctu+7, indexKoduBanky-1).trim()));
                            if (predcisli != 0) cisloProtiuctu = predcisli + "-" + cisloProtiuctu;
                            int indexNazvuProtiuctu = indexSS+11;
                            nazevProtiuctu = radekTransakce[2].substring(indexNazvuProtiuctu, indexCislaProtiuctu).trim();
                            nazevProtiuctu = nazevProtiuctu.substring(0, (nazevProtiuctu.length() < 50)?nazevProtiuctu.length():50).trim();
                            // A lone "-" means there is no counter-account name.
                            if (nazevProtiuctu.equals("-")) nazevProtiuctu = "";
                        }
                        castka = Utils.formatujBigDecimal(radekTransakce[3].replace(" ", ""), 15, 2); 
                    }
                    // formát s 9 sloupci
                    else if (radekTransakce.length == 9){
                        zpravaAv = radekTransakce[2].substring(0, (radekTransakce[2].length() < 200)?radekTransakce[2].length():200).trim();
                        int indexPrvniPomlcky = radekTransakce[2].indexOf("-");
                        if (indexPrvniPomlcky != -1) {
                            systemovyPopis = radekTransakce[2].substring(0, indexPrvniPomlcky).trim();
                            systemovyPopis = systemovyPopis.substring(0, (systemovyPopis.length() < 100)?systemovyPopis.length():100).trim();
                            int indexDruhePomlcky = radekTransakce[2].substring(indexPrvniPomlcky+1).indexOf("-");
                            if (indexDruhePomlcky != -1){
                                indexDruhePomlcky = indexPrvniPomlcky + 1 + indexDruhePomlcky;
                                poznamka = radekTransakce[2].substring(indexPrvniPomlcky+1, indexDruhePomlcky).trim();
                                poznamka = poznamka.substring(0, (poznamka.length() < 100)?poznamka.length():100).trim();
                                poznamka2 = radekTransakce[2].substring(indexDruhePomlcky+1).trim();
                                poznamka2 = poznamka2.substring(0, (poznamka2.length() < 100)?poznamka2.length():100).trim();
                                // If the cell ends in "/" followed by four characters, the text
                                // after the second hyphen and before the account number is taken
                                // as the counter-account name. This only happens when that range
                                // is not empty.
                                if (radekTransakce[2].charAt(radekTransakce[2].length()-5) == '/'){
                                    int indexKoduBanky = radekTransakce[2].length()-4;
                                    int indexCislaProtiuctu = indexKoduBanky-18;
                                    int indexNazvuProtiuctu = indexDruhePomlcky+1;
                                    if (indexCislaProtiuctu > indexNazvuProtiuctu) {
                                        nazevProtiuctu = radekTransakce[2].substring(indexNazvuProtiuctu, indexCislaProtiuctu).trim();
                                        nazevProtiuctu = nazevProtiuctu.substring(0, (nazevProtiuctu.length() < 50)?nazevProtiuctu.length():50).trim();
                                        if (nazevProtiuctu.equals("-")) nazevProtiuctu = "";
                                    }
                                }
                            }
                            else {
                                poznamka = radekTransakce[2].substring(indexPrvniPomlcky+1).trim();
                                poznamka = poznamka.substring(0, (poznamka.length() < 100)?poznamka.length():100).trim();
                            }
                        }
                        if (radekTransakce[2].charAt(radekTransakce[2].length()-5) == '/'){
                            int indexKoduBanky = radekTransakce[2].length()-4;
                            // kód banky za lomítkem nemusí být číslo
                            boolean jeKodBankyCislo = true;
                            try {
                                Integer.parseInt(radekTransakce[2].substring(indexKoduBanky, indexKoduBanky+4));
                            } catch (NumberFormatException ex){
                                jeKodBankyCislo = false;
                            }
                            if (jeKodBankyCislo){ 
                                kodBanky = radekTransakce[2].substring(indexKoduBanky, indexKoduBanky+4);
                                // The account number is found from the first hyphen at or after 18
                                // characters before the bank code. The six characters before that
                                // hyphen are the prefix.
                                int indexCislaProtiuctu = radekTransakce[2].indexOf("-",indexKoduBanky-18)-6;
                                int predcisli = Integer.valueOf(radekTransakce[2].substring(indexCislaProtiuctu, indexCislaProtiuctu+6).trim());
                                cisloProtiuctu = String.valueOf(Long.parseLong(radekTransakce[2].substring(indexCislaProtiuctu+7, indexKoduBanky-1).trim()));
                                if (predcisli != 0) cisloProtiuctu = predcisli + "-" + cisloProtiuctu;
                            }
                        }
                        // Empty symbol cells keep the default of 0.
                        if (radekTransakce[3].trim().length() > 0) konstSymb = Integer.parseInt(radekTransakce[3].trim());
                        if (radekTransakce[4].trim().length() > 0) {
                            varSymb = Long.parseLong(radekTransakce[4].trim());
                            // Only one variable symbol is present, so it is copied into the second
                            // one too.
                            varSymb2 = varSymb; // původní soubor MBANKu neobsahuje VS2
                        }
                        if (radekTransakce[5].trim().length() > 0) specSymb = Long.parseLong(radekTransakce[5].trim());
                        castka = Utils.formatujBigDecimal(radekTransakce[6].replace(" ", ""), 15, 2);
                    }
                    // formát s 12 sloupci
                    else if (radekTransakce.length == 12){
                        systemovyPopis = radekTransakce[2].substring(0, (radekTransakce[2].length() < 100)?radekTransakce[2].length():100).trim();
                        poznamka = radekTransakce[3].substring(0, (radekTransakce[3].length() < 100)?radekTransakce[3].length():100).trim();
                        nazevProtiuctu = radekTransakce[4].substring(0, (radekTransakce[4].length() < 50)?radekTransakce[4].length():50).trim();
                        // Apostrophes are removed from the account cell. Accepted forms are
                        // "prefix-number/bank", "number/bank", or the same with spaces, e.g. "19
                        // 123456 0800" becomes "19-123456/0800".
                        String tmpCisloUctu = radekTransakce[5].replace("'", "").trim();
                        String cisloUctuRegex = "^([0-9]{1,6}[- ])?[0-9]{2,10}[/ ][0-9]{4}$";
                        if (tmpCisloUctu.length() > 5 && tmpCisloUctu.matches(cisloUctuRegex)){
                            if (tmpCisloUctu.indexOf(" ") > 0) {
                                if (tmpCisloUctu.indexOf(" ") == tmpCisloUctu.lastIndexOf(" ")) tmpCisloUctu = tmpCisloUctu.replace(" ", "/");
                                else {
                                    String[] p = tmpCisloUctu.split(" ", 3);
                                    tmpCisloUctu = p[0] + "-" + p[1] + "/" + p[2];
                                }
                            }
                            int indexKoduBanky = tmpCisloUctu.length()-4;
                            kodBanky = tmpCisloUctu.substring(indexKoduBanky, indexKoduBanky+4);
                            int predcisli;
                            if (tmpCisloUctu.contains("-")) {
                                predcisli = Integer.valueOf(tmpCisloUctu.substring(0, tmpCisloUctu.indexOf("-")).trim());
                                cisloProtiuctu = String.valueOf(Long.parseLong(tmpCisloUctu.substring(tmpCisloUctu.indexOf("-")+1, indexKoduBanky-1).trim()));
                            }
                            else {
                                predcisli = 0;
                                cisloProtiuctu = String.valueOf(Long.parseLong(tmpCisloUctu.substring(0, indexKoduBanky-1).trim()));
                            }
                            if (predcisli != 0) cisloProtiuctu = predcisli + "-" + cisloProtiuctu;
                        } else if (tmpCisloUctu.length() > 5) {
                            poznamka2 = tmpCisloUctu;
                        }
                        if (radekTransakce[6].trim().length() > 0) konstSymb = Integer.parseInt(radekTransakce[6].trim());
                        if (radekTransakce[7].trim().length() > 0) {
                            varSymb = Long.parseLong(radekTransakce[7].trim());
                            varSymb2 = varSymb; // původní soubor MBANKu neobsahuje VS2
                        }
                        if (radekTransakce[8].trim().length() > 0) specSymb = Long.parseLong(radekTransakce[8].trim());
                        castka = Utils.formatujBigDecimal(radekTransakce[9].trim().replace(" ", ""), 15, 2);
                    }
                    // Every transaction in the file gets the currency from the statement header.
                    // Rows with another column count keep null for the amount and default values
                    // for the other fields.
                    String kodMeny = mena;
                    transakce.setCisloProtiuctu(cisloProtiuctu);
                    transakce.setKodBanky(kodBanky);
                    transakce.setNazevProtiuctu(nazevProtiuctu);
                    transakce.setCastka(castka);
                    transakce.setKodMeny(kodMeny);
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
                    transakce.setVypis(vypis);
                    seznamTransakci.add(transakce);
                }
                vypis.setTransakceList(seznamTransakci);
                
                // After the transactions: the blank line, the header, then the closing balance
                // row.
                obsah.remove(0); //prazdny
                obsah.remove(0); //hlavicka
                radek = parseRadekCSV(obsah.remove(0), ";");
                for (int i = 0; i < radek.length; i ++){
                    if (radek[i].startsWith("#Počáteční zůstatek")) {
                        pocatecniZustatek = Utils.formatujBigDecimal(radek[i+1].substring(0,radek[i+1].length()-4).replace(" ", ""), 15, 2);
                        break;
                    }
                    else if (radek[i].startsWith("#Konečný zůstatek")) {
                        konecnyZustatek = Utils.formatujBigDecimal(radek[i+1].substring(0,radek[i+1].length()-4).replace(" ", ""), 15, 2);
                        break;
                    }
                }
                // Both balances are needed. Files whose balance rows do not together give both are
                // rejected.
                if (pocatecniZustatek == null || konecnyZustatek == null) {throw new IndexOutOfBoundsException();}
                vypis.setPocatecniZustatek(pocatecniZustatek);
                vypis.setKonecnyZustatek(konecnyZustatek);
                privalin.add(vypis);


                boolean naimportovano = false;
                // kontrola, zda výpis se stejným obdobím a účtem už nebyl naimportován
                List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                if (!naimportovanePrivalin.isEmpty()) naimportovano = true;
                if (naimportovano){
                    Object[] options = {" Naimportovat ",
                                        "Přeskočit"};
                    switch (JOptionPane.showOptionDialog(null, "Soubor " + soubor.getPath() + "\nuž byl pravděpodobně dříve naimportován.\nChcete ho nyní naimportovat nebo přeskočit?", "Naimportovat nebo přeskočit soubor?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1])) {
                        case 0:
                            naimportovano = false;
                            break;
                        case 1:
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                            break;
                    }
                }
                // Files are saved one at a time, so files saved earlier stay saved if a later one
                // fails.
                if (!naimportovano) {
                    Vypis.pridejPrivalin(privalin);
                    pocetVypisu ++;
                    pocetTransakci += vypis.getTransakceList().size();
                }
            }
            catch (IOException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            }
            catch (IndexOutOfBoundsException ex){
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            }
            catch (NumberFormatException ex){
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            }
            catch (ParseException ex){
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            }
            catch (PersistenceException ex){
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru "+soubor.getPath(), ex.getMessage());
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
