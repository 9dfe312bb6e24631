/*
 * Rolls back half-done formc1 rows, then mines blocks for every waiting row.
 */
package chaining1;

public class goAntri {
    public static void main(String[] args) {
        read_antri oAntri = new read_antri();
        oAntri.goprep();
        oAntri.gochain();
    }
}
