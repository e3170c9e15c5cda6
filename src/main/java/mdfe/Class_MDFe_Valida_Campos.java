/*
 * Checks the MDF-e form and tells the user about the first problem group through JOptionPane
 * dialogs. Validar chains the section checks in a fixed order: general data, loading table,
 * unloading table, issuer, road vehicle, drivers and predominant product. It stops at the first
 * check that returns false and returns true only when all of them pass. Most checks nest their
 * conditions and show one message for the first missing field, while Rodoviario tests every field
 * and may show several messages in a row. The checks only read the static components of
 * Interface_MDFe and change nothing.
 */
package mdfe;

import javax.swing.JOptionPane;

public class Class_MDFe_Valida_Campos {

    /**
     * The route, authorized-XML and insurance sections are not checked here. The referenced
     * document keys have their own check in Class_MDFe_Valida_Documento_Referenciado.
     */
    protected static boolean Validar() {

        // info stays false unless every nested check succeeds, and it is also the result when an
        // exception is caught below.
        boolean info = false;
        try {

            if (Validar_Dados()) {
                
                if (UF_Carregamento()) {
                    
                    if (UF_Descarregamento()) {
                        
                        if (Emissor()) {
                            
                            if (Rodoviario()) {
                                
                                if (Condutores()) {
                                    
                                    if (ProdutoPred()) {
                                        
                                        info = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {

            // Reached, for example, when Double.parseDouble gets text it cannot parse, such as an
            // empty value or tara field. The exception text is shown and Validar returns false.
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return info;
    }

    private static boolean Validar_Dados() {

        boolean info = false;

        if (!Interface_MDFe.txt_mdfe_modelo.getText().trim().isEmpty()) {

            if (!Interface_MDFe.txt_mdfe_serie.getText().trim().isEmpty()) {

                if (!Interface_MDFe.txt_mdfe_numero.getText().trim().isEmpty()) {

                    // The date field is tested for null rather than for text, since it returns a
                    // Date.
                    if (Interface_MDFe.txt_mdfe_data_emissao.getDate() != null) {

                        if (!Interface_MDFe.txt_mdfe_codigo_numerico.getText().trim().isEmpty()) {

                            if (!Interface_MDFe.txt_mdfe_digito_verificador.getText().trim().isEmpty()) {

                                if (!Interface_MDFe.txt_mdfe_chave_acesso.getText().trim().isEmpty()) {

                                    // Index -1 means no UF was chosen; any selected item passes.
                                    if (Interface_MDFe.txt_mdfe_uf_carregamento.getSelectedIndex() > -1) {

                                        if (Interface_MDFe.txt_mdfe_uf_descarregamento.getSelectedIndex() > -1) {

                                            // Converts Brazilian-formatted text to a number. In
                                            // "1.234,56" the dots are removed to give "1234,56",
                                            // then the comma becomes a point, giving "1234.56",
                                            // which parses to 1234.56. The value "0" that
                                            // Limpar_Dados leaves fails this test.
                                            if (Double.parseDouble(Interface_MDFe.txt_mdfe_valor_carga.getText().replace(".", "").replace(",", ".")) > 0) {

                                                if (Double.parseDouble(Interface_MDFe.txt_mdfe_quantidade_carga.getText().replace(".", "").replace(",", ".")) > 0) {

                                                    info = true;

                                                } else {

                                                    JOptionPane.showMessageDialog(null, "Informe a quantidade total da carga!");
                                                }

                                            } else {

                                                JOptionPane.showMessageDialog(null, "Informe o valor total da carga!");
                                            }

                                        } else {

                                            JOptionPane.showMessageDialog(null, "Informe a UF de descarregamento do MDF-e!");
                                        }

                                    } else {

                                        JOptionPane.showMessageDialog(null, "Informe a UF de carregamento do MDF-e!");
                                    }

                                } else {

                                    JOptionPane.showMessageDialog(null, "Informe a chave de acesso do MDF-e!");
                                }

                            } else {

                                JOptionPane.showMessageDialog(null, "Informe o dígito verificador do MDF-e!");
                            }

                        } else {

                            JOptionPane.showMessageDialog(null, "Informe o código numerico do MDF-e!");
                        }

                    } else {

                        JOptionPane.showMessageDialog(null, "Informe a data de emissão do MDF-e!");
                    }

                } else {

                    JOptionPane.showMessageDialog(null, "Informe o número do MDF-e!");
                }

            } else {

                JOptionPane.showMessageDialog(null, "Informe a série do MDF-e!");
            }

        } else {

            JOptionPane.showMessageDialog(null, "Informe o modelo do MDF-e!");
        }
        return info;
    }

    private static boolean UF_Carregamento() {

        boolean info = false;

        // Only the table rows count here. A UF picked in the combo boxes but never added as a row
        // does not pass.
        if (Interface_MDFe.Table_Municipio_Carregamento.getRowCount() > 0) {

            info = true;

        } else {

            JOptionPane.showMessageDialog(null, "Informe pelo menos uma UF de carregamento!");
        }
        return info;
    }

    private static boolean UF_Descarregamento() {

        boolean info = false;

        if (Interface_MDFe.Table_Municipio_Descarregamento.getRowCount() > 0) {

            info = true;

        } else {

            JOptionPane.showMessageDialog(null, "Informe pelo menos uma UF de descarregamento!");
        }
        return info;
    }

    private static boolean Emissor() {

        boolean info = false;

        // Non-digits are stripped before counting, so "11.111.111/1111-11" counts as 14 digits. A
        // CNPJ with a missing digit, or an 11-digit CPF, fails.
        if (Interface_MDFe.txt_emissor_cnpj.getText().replaceAll("[^0-9]", "").length() == 14) {

            if (!Interface_MDFe.txt_emissor_razao.getText().trim().isEmpty()) {

                if (!Interface_MDFe.txt_emissor_ie.getText().trim().isEmpty()) {

                    if (!Interface_MDFe.txt_emissor_logradouro.getText().trim().isEmpty()) {

                        if (!Interface_MDFe.txt_emissor_bairro.getText().trim().isEmpty()) {

                            if (!Interface_MDFe.txt_emissor_numero.getText().trim().isEmpty()) {

                                if (Interface_MDFe.txt_emissor_uf.getSelectedIndex() > -1) {

                                    if (Interface_MDFe.txt_emissor_cidade.getSelectedIndex() > -1) {

                                        // The same digit-only rule applies: the CEP needs exactly
                                        // 8 digits and the IBGE code exactly 7. The fantasia,
                                        // complemento and fone fields are never checked.
                                        if (Interface_MDFe.txt_emissor_cep.getText().replaceAll("[^0-9]", "").length() == 8) {

                                            if (Interface_MDFe.txt_emissor_ibge.getText().replaceAll("[^0-9]", "").length() == 7) {

                                                info = true;

                                            } else {

                                                JOptionPane.showMessageDialog(null, "Código IBGE do emissor inválido!");
                                            }

                                        } else {

                                            JOptionPane.showMessageDialog(null, "CEP de emissor inválido!");
                                        }

                                    } else {

                                        JOptionPane.showMessageDialog(null, "Informe a cidade do emissor!");
                                    }

                                } else {

                                    JOptionPane.showMessageDialog(null, "Informe a UF do emissor!");
                                }

                            } else {

                                JOptionPane.showMessageDialog(null, "Informe o número do emissor!");
                            }

                        } else {

                            JOptionPane.showMessageDialog(null, "Informe o bairro do emissor!");
                        }

                    } else {

                        JOptionPane.showMessageDialog(null, "Informe a logradouro do emissor!");
                    }

                } else {

                    JOptionPane.showMessageDialog(null, "Informe a inscrição estadual do emissor!");
                }

            } else {

                JOptionPane.showMessageDialog(null, "Informe a razão social do emissor!");
            }

        } else {

            JOptionPane.showMessageDialog(null, "CNPJ do emissor inválido!");
        }

        return info;
    }

    private static boolean Rodoviario() {

        // info starts true, and each failing test sets it false without returning, so every
        // missing item gets its own dialog. For example, an empty RENAVAM and an empty placa give
        // two messages before this method returns false.
        boolean info = true;

        if (Interface_MDFe.txt_rodoviario_veic_renavam.getText().trim().isEmpty()) {

            JOptionPane.showMessageDialog(null, "Informe o RENAVAM do veículo de transporte!");
            info = false;
        }
        if (Interface_MDFe.txt_rodoviario_veic_placa.getText().trim().isEmpty()) {

            JOptionPane.showMessageDialog(null, "Informe a placa do veículo de transporte!");
            info = false;
        }
        // Uses the same dot removal and comma-to-point conversion as the cargo values. If this
        // text cannot be parsed, the exception goes up to Validar after any RENAVAM or placa
        // dialogs have already appeared.
        if (Double.parseDouble(Interface_MDFe.txt_rodoviario_veic_tara_kg.getText().replace(".", "").replace(",", ".")) <= 0) {

            JOptionPane.showMessageDialog(null, "Informe a Tara do veículo de transporte!");
            info = false;
        }
        if (Interface_MDFe.txt_rodoviario_veic_uf.getSelectedIndex() == -1) {

            JOptionPane.showMessageDialog(null, "Informe a UF do veículo de transporte!");
            info = false;
        }
        if (Interface_MDFe.txt_rodoviario_veic_tipo_rodado.getSelectedIndex() == -1) {

            JOptionPane.showMessageDialog(null, "Informe o tipo de rodado do veículo de transporte!");
            info = false;
        }
        if (Interface_MDFe.txt_rodoviario_veic_tipo_carroceria.getSelectedIndex() == -1) {

            JOptionPane.showMessageDialog(null, "Informe o tipo de carroceria do veículo de transporte!");
            info = false;
        }

        // Owner fields are checked only when all the vehicle checks above passed and the "nao"
        // ownership selector is on. With "sim" selected, Class_MDFe_Informar_Veiculo has disabled
        // and cleared these fields, so they are skipped.
        if ((info) && (Interface_MDFe.check_veiculo_pertence_nao.isSelected())) {

            if (Interface_MDFe.txt_rodoviario_veic_prop_cpf.getText().trim().isEmpty()) {

                JOptionPane.showMessageDialog(null, "Informe o CPF / CNPJ do proprietário do veículo de transporte!");
                info = false;
            }
            if (Interface_MDFe.txt_rodoviario_veic_prop_ie.getText().trim().isEmpty()) {

                JOptionPane.showMessageDialog(null, "Informe a inscrição estadual do proprietário do veículo de transporte!");
                info = false;
            }
            if (Interface_MDFe.txt_rodoviario_veic_prop_rntrc.getText().trim().isEmpty()) {

                JOptionPane.showMessageDialog(null, "Informe o RNTRC do proprietário do veículo de transporte!");
                info = false;
            }
            if (Interface_MDFe.txt_rodoviario_veic_prop_nome.getText().trim().isEmpty()) {

                JOptionPane.showMessageDialog(null, "Informe o nome do proprietário do veículo de transporte!");
                info = false;
            }
            if (Interface_MDFe.txt_rodoviario_veic_prop_uf.getSelectedIndex() == -1) {

                JOptionPane.showMessageDialog(null, "Informe a UF do proprietário do veículo de transporte!");
                info = false;
            }
            if (Interface_MDFe.txt_rodoviario_veic_prop_tipo.getSelectedIndex() == -1) {

                JOptionPane.showMessageDialog(null, "Informe o tipo do proprietário do veículo de transporte!");
                info = false;
            }
        }
        return info;
    }

    private static boolean Condutores() {

        boolean info = false;

        // At least one row in the drivers table is required; the name and CPF input fields
        // themselves are not checked.
        if (Interface_MDFe.Table_Condutores.getRowCount() > 0) {

            info = true;

        } else {

            JOptionPane.showMessageDialog(null, "Informe pelo menos 1 condutor!");
        }
        return info;
    }

    private static boolean ProdutoPred() {

        boolean info = false;

        /**
         * Valida a descrição do produto predominante somente quando um tipo
         * de produto é selecionado
         */
        if (Interface_MDFe.txt_prodpred_tipo.getSelectedIndex() > 0) {

            if (!Interface_MDFe.txt_prodpred_descricao.getText().trim().isEmpty()) {

                info = true;

            } else {

                JOptionPane.showMessageDialog(null, "Informe a descrição do produto predominante!");
            }

        } else {

            // Reached for index 0 and also for -1, when nothing is selected; both pass without a
            // description.
            info = true;
        }
        return info;
    }
}
