package privalin.filtry;

import java.math.BigDecimal;
import java.util.Date;

import privalin.uzivatel.Banka;
import privalin.uzivatel.Ucet;

/**
 * Objekt třídy PrivalinFiltr přebírá uživatelem zadané parametry
 * při výběru výpisů. Výpisy mohou být filtrovány podle libovolné kombinace
 * zadaných parametrů.
 */
public class PrivalinFiltr {
  
  /**
   * Bankovní účet, jehož výpisy jsou vybrány.
   */
  public Ucet ucet;
  /**
   * Banka, jejíž výpisy jsou vybrány.
   */
  public Banka banka;
  /**
   * Počáteční datum výpisů. Výpisy s dřívějším datem nejsou vybrány.
   */
  public Date datumOd;
  /**
   * Koncové datum výpisů. Výpisy s pozdějším datem nejsou vybrány.
   */
  public Date datumDo;
  /**
   * Počáteční hodnota debetu výpisu. Výpisy s nižším debetem nejsou vybrány.
   */
  public BigDecimal debetOd;
  /**
   * Koncová hodnota debetu výpisu. Výpisy s vyšším debetem nejsou vybrány.
   */
  public BigDecimal debetDo;
  /**
   * Počáteční hodnota kreditu výpisu. Výpisy s nižším kreditem nejsou vybrány.
   */
  public BigDecimal kreditOd;
  /**
   * Koncová hodnota kreditu výpisu. Výpisy s vyšším kreditem nejsou vybrány.
   */
  public BigDecimal kreditDo;
  /**
   * Minimální počáteční hodnota zůstatku na účtu podle výpisu.
   */
  public BigDecimal pocZustatekOd;
  /**
   * Maximální počáteční hodnota zůstatku na účtu podle výpisu.
   */
  public BigDecimal pocZustatekDo;
  /**
   * Minimální konečná hodnota zůstatku na účtu podle výpisu.
   */
  public BigDecimal konZustatekOd;
  /**
   * Maximální konečná hodnota zůstatku na účtu podle výpisu.
   */
  public BigDecimal konZustatekDo;

  /**
   * Metoda posuzuje, zda jsou k dispozici nějaké aktivní hodnoty pro výběr
   * výpisů. Pokud ne, tj. nebyl předán žádný parametr, metoda vrací true.
   * @return true pokud nejsou k dispozici žádné aktivní hodnoty pro výběr
   * výpisů.
   */
  public boolean zadnyAktivni(){
    // Only null counts as unset here too. The comparisons list the fields in a different order
    // from their declarations, so check each field by name when adding one. Any field left out
    // makes a filter set only by it look empty.
    return  banka==null&&
            datumDo==null&&
            datumOd==null&&
            debetDo==null&&
            debetOd==null&&
            konZustatekDo==null&&
            konZustatekOd==null&&
            kreditDo==null&&
            kreditOd==null&&
            pocZustatekDo==null&&
            pocZustatekOd==null&&
            ucet==null;
  }
  
}
