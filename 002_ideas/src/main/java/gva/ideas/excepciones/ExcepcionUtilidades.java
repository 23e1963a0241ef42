/*
 * Utilidades throws it with codes 1 to 3 when file or properties reading fails.
 */
package gva.ideas.excepciones;

public class ExcepcionUtilidades extends ExcepcionIdeas
{
}
