package privalin.filtry;

import java.math.BigDecimal;
import java.util.Date;

import privalin.uzivatel.Kategorie;

/**
 * Objekt třídy TransakceFiltr přebírá uživatelem zadané parametry
 * při výběru transakcí. Transakce mohou být filtrovány podle libovolné
 * kombinace
 * zadaných parametrů.
 */
public class TransakceFiltr {
  
  /**
   * Kategorie, ze které je transakce vybrána.
   */
  public Kategorie kategorie;
  /**
   * Číslo protiúčtu ze kterého je transakce vybrána.
   */
  public String cisloProtiuctu;
  /**
   * Kód banky ze kterého je transakce vybrána.
   */
  public String kodBanky;
  /**
   * Název protiúčtu ze kterého je transakce vybrána.
   */
  public String nazevProtiuctu;
  /**
   * Částka, OD které má být transakce vybrána.
   */
  public BigDecimal castkaOd;
  /**
   * Částka, DO které má být transakce vybrána.
   */
  public BigDecimal castkaDo;
  /**
   * Kód měny ve které je transakce zúčtována.
   */
  public String mena;
  /**
   * Variabilní symbol, který je vyžadován pro výběr transakce.
   */
  public Long varSymb;
  /**
   * Konstantní symbol, který je vyžadován pro výběr transakce.
   */
  public Integer konstSymb;
  /**
   * Specifický symbol, který je vyžadován pro výběr transakce.
   */
  public Long specSymb;
  /**
   * Minimální datum splatnosti OD které má být transakce vybrána.
   */
  public Date datumSplatnostiOd;
  /**
   * Maximální datum splatnosti DO kterého má být transakce vybrána.
   */
  public Date datumSplatnostiDo;
  /**
   * Minimální datum zaúčtování OD kterého má být transakce vybrána.
   */
  public Date datumZauctovaniOd;
  /**
   * Maximální datum zaúčtování DO kterého má být transakce vybrána.
   */
  public Date datumZauctovaniDo;
  /**
   * Systémový popis, který je vyžadován pro výběr transakce.
   */
  public String systemovyPopis;
  /**
   * Poznámka, kterou musí transakce obsahovat.
   */
  public String poznamka;
  /**
   * Alternativní poznámka, kterou musí transakce obsahovat.
   */
  public String poznamka2;
  /**
   * Zpráva pro příjemce, kterou musí transakce obsahovat.
   */
  public String zpravaAv;
  /**
   * Indikace storna transakce.
   */
  public String storno;

  /**
   * Metoda posuzuje, zda jsou k dispozici nějaké aktivní hodnoty pro výběr
   * transakcí. Pokud ne, tj. nebyl předán žádný parametr, metoda vrací true.
   * @return true pokud nejsou k dispozici žádné aktivní hodnoty pro výběr
   * transakcí.
   */
  public boolean zadnyAktivni(){
    // Only a null field counts as unset, so an empty string or a zero amount still makes the
    // filter active. A field added to this class must also be added here, or a filter set only by
    // that field is treated as having no criteria at all.
    return  kategorie==null&&
            cisloProtiuctu==null&&
            kodBanky==null&&
            nazevProtiuctu==null&&
            castkaOd==null&&
            castkaDo==null&&
            mena==null&&
            varSymb==null&&
            konstSymb==null&&
            specSymb==null&&
            datumSplatnostiOd==null&&
            datumSplatnostiDo==null&&
            datumZauctovaniOd==null&&
            datumZauctovaniDo==null&&
            systemovyPopis==null&&
            poznamka==null&&
            poznamka2==null&&
            zpravaAv==null&&
            storno==null;
  }

}
