package onyx.preflight.job;

//To hold the request being processed (printing, cutting, printing and cutting)
public enum PageManager$PrintType
{
    /**
     * Which of print, cut or both a request performs.
     */
    PRINT, PRINT_CUT, CUT; 
}
